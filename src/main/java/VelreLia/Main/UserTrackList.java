/*
 * Shows the file names of the user tracks held in TrackUnit as a list, and opens a context menu on
 * any tap whose "Edit Properties" entry starts UserTrackEdit for the chosen track. Building the
 * context menu records the tapped row in g_utnum and g_lastPosition1, and onMenuItemSelected reads
 * them later, so a menu must be built before an item is picked. Those two values go out as extras
 * "0" and "1" and come back in onActivityResult under the same keys, where result code 1 redraws
 * the list.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class UserTrackList extends ListActivity implements View.OnCreateContextMenuListener
{
	/**
	 * Filled once in onCreate and also backs the adapter, so notifyDataSetChanged redraws these
	 * same names rather than reading TrackUnit.utList again.
	 */
	String[] m_utList;
	/**
	 * Static, so every instance shares the last position written by getLatLon.
	 */
	static double vLat = 0, vLon = 0;
	int nwp = 0;
	String wpname;	
	EditText et1, et2, et3;
	/**
	 * g_lastPosition1 stays -1 until a context menu has been opened; both fields then hold the
	 * same adapter position.
	 */
	int g_lastPosition1 = -1, g_utnum;
	
	@Override public void onStop()
	{
		super.onStop();
	}
	@Override public void onDestroy()
	{
		super.onDestroy();
	} 
	/**
	 * Converts the map centre pixel through cLib first, then replaces the result with the GPS fix
	 * only when GPS is both active and tracking, so both conversions run even when the GPS values
	 * win.
	 */
	static void getLatLon()
	{
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps)
		{
			vLat = Global.GpsLat;
		    vLon = Global.GpsLon;
		}
	}
	@Override public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sized from NumUserTracks, so with zero tracks the list shows no rows at all.
		m_utList = new String[TrackUnit.NumUserTracks];
		for (int i=0;i<TrackUnit.NumUserTracks;i++)
		{
			// Keeps only the last path part, e.g. "dir/walk.gpx" becomes "walk.gpx".
			File file = new File(TrackUnit.utList[i]);
			String fileName = file.getName();
			m_utList[i] = fileName;
		}
		// Without this registration neither a long press nor the showContextMenu call below would
		// reach onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);
		setListAdapter(new MyCustomAdapter(this, R.layout.user_track_list, m_utList));
		setTitle(rs.rs((String)getTitle()));
	}
	@Override protected void onListItemClick(ListView list, View view, int position, long id)
	{
		super.onListItemClick(list, view, position, id);
		// A plain tap opens the same menu as a long press.
		view.showContextMenu();
	}
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		g_lastPosition1 = info.position;
		g_utnum = info.position;
		menu.setHeaderTitle(rs.rs("User Track Options"));
		menu.add(0, 1, 2, rs.rs("Edit Properties"));
	}
	@Override public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean ret = true;
		// The result of super is ignored; ret alone decides what is returned.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId())
		{
		 	case 1: // Edit Properties
		 		Intent iTrackProp = new Intent(UserTrackList.this, UserTrackEdit.class);
		 		// Keys "0" and "1" must match the ones onActivityResult reads back.
		 		iTrackProp.putExtra("0", g_utnum);
		 		iTrackProp.putExtra("1", g_lastPosition1);
		 		startActivityForResult(iTrackProp, 1);
		 		break;
		 	case 2: // Unload Track
		 		String swpn = TrackUnit.utList[g_utnum];
		 		AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
		 		builder.setMessage(rs.rs("Are you sure you want to Unload the Track")+" ["+swpn+"] ?").setCancelable(false)
		 			.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id)
		 			{
		 				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
		 			}} )
		 			.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id)
		 			{
		 				dialog.cancel();
		 			}} );
		 		AlertDialog alert = builder.create();
		 		alert.show();
		 		break;
		 	default:
		 		// Any id other than 1 or 2 is handed to the options-menu handler.
		 		ret = super.onOptionsItemSelected(item);
		}
		return ret;
	 }
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// When no result Intent comes back, the stored positions are kept and the list is not
		// redrawn.
		if (data==null) return;
	    Bundle extras = data.getExtras();
	    g_utnum = extras.getInt("0");
	    g_lastPosition1 = extras.getInt("1");
	    // Only result code 1 triggers a redraw; other codes still overwrite the two positions
	    // above.
	    if(resultCode == 1) ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}
	public class MyCustomAdapter extends ArrayAdapter< String>
    {
		 public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		 {
			 super(context, textViewResourceId, objects);
		 }
		 @Override public View getView(int position, View convertView, ViewGroup parent)
		 {
			 // A new row is inflated on every call and convertView is never reused.
			 View row = getLayoutInflater().inflate(R.layout.user_track_list, parent, false);
			 TextView tv = (TextView) row.findViewById(R.id.utlist2);
			 // Rows past NumUserTracks get the placeholder text instead of indexing past m_utList.
			 if (position < TrackUnit.NumUserTracks)
				 tv.setText(m_utList[position]);
			 else
				 tv.setText(rs.rs("empty"));
			 TextView tv2 = (TextView) row.findViewById(R.id.utlist3);
			 ImageView iv = (ImageView)row.findViewById(R.id.utlist1);
			 return row;
		 }
    }
}
