package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the waypoint sets by name. Tapping a row opens its context menu, whose only action deletes
 * the set after a confirmation dialog.
 */
public class wpSetList extends ListActivity implements View.OnCreateContextMenuListener {

    int nwp = 0;
    int lastPosition = -1;

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
    }
    String[] wpSetList2;

    /**
     * Rebuilds the name array and adapter from the native set count. It runs again after a
     * successful delete, so the list always shows the sets at that moment.
     */
    public void createList() {

        nwp = cLib.wpNumWaypointSets();
        // The array is sized to the current count, so a count of zero gives an empty list.
        wpSetList2 = new String[nwp];

        for (int iii = 0; iii < nwp; iii++) {
            wpSetList2[iii] = cLib.wpGetSetName(iii);
        }

        // Registers this activity for long presses. The click handler below opens the same menu.
        getListView().setOnCreateContextMenuListener(this);
        setListAdapter(new MyCustomAdapter(this, R.layout.wpsetlist, wpSetList2));

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createList();
        setTitle(rs.rs((String) this.getTitle()));
    }

    /**
     * This method will be invoked when an item in the list is selected.
     * Subclasses should override. Subclasses can call
     * getListView().getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     *
     * @param l        The ListView where the click happened
     * @param v        The view that was clicked within the ListView
     * @param position The position of the view in the list
     * @param id       The row id of the item that was clicked
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A plain tap opens the context menu, so single taps and long presses lead to the same
        // delete option.
        v.showContextMenu();
    }

    /*
    * This method is called when the context menu is requested for a view in the list.
    * */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Remembers the row so the menu handler and dialog callbacks know which set to act on.
        // They use it later, after this callback returns.
        lastPosition = info.position;
        menu.setHeaderTitle(rs.rs("Waypoint Set Options"));
        // Item id 1 is the id that onMenuItemSelected matches to start the delete.
        menu.add(0, 1, 2, rs.rs("Delete Waypoint Set"));
    }

    @Override
    public boolean onMenuItemSelected(int featureid, MenuItem item) {
        super.onMenuItemSelected(featureid, item);
        boolean result = false;
        switch (item.getItemId()) {

            case 1: AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
                // The name comes from the array built by the last createList, indexed by the row
                // saved when the menu opened.
                builder.setMessage(rs.rs("Are you sure you want to Delete Waypoint Set") + " [" + wpSetList2[lastPosition] + "] ?")
                        .setCancelable(false)
                        .setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                Global.MainViewMessage(rs.rs("Deleting waypoints from set - please wait until finished"));
                                // The list is rebuilt only when the native delete returns 1. Any
                                // other result leaves the old list in place.
                                if (cLib.wpDeleteWaypointSet(wpSetList2[lastPosition]) == 1) {
                                    createList();
                                }
                            }
                        })
                        .setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Each row shows the set name from wpSetList2 at the same position as the adapter.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {


        public MyCustomAdapter(Context context, int textViewResourceId, String[] object) {
            super(context, textViewResourceId, object);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated on every call and convertView is not reused.
            View row = inflater.inflate(R.layout.wpsetlist, parent, false);
            TextView subtxt1 = (TextView) row.findViewById(R.id.wpsetlist2);
            subtxt1.setText(wpSetList2[position]);
            ImageView subtxt0 = (ImageView) row.findViewById(R.id.wpsetlist1);

            return row;
        }
    }
}
