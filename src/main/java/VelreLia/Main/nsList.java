/*
 * Lists the records of the name-search file named by Global.lastNameSearchFileName, or the results
 * of a text search over it, and acts on the record the user picks. The adapter keeps no text of
 * its own: for each row it asks cLib to load the record at that position, then reads its name,
 * type and position. The static LoadSearch flag decides whether those loads read the full file or
 * the last search, so it must always match the list on screen. A row's context menu can centre the
 * map on the record, make a waypoint from it, start navigation to it or cancel navigation, and
 * then closes the screen.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Comparator;

public class nsList extends ListActivity implements View.OnCreateContextMenuListener {

 /**
  * Reference position filled in by getLatLon: the map centre, or the GPS fix while GPS is active
  * and tracking.
  */
 static double vLat=0F,vLon=0F;
 /**
  * True while the list shows search results. getView and onMenuItemSelected both read it to choose
  * between nsLoadSearchRecord and nsLoadRecord.
  */
 static boolean LoadSearch=false;

 /**
  * List position of the row whose context menu was opened last; every menu action loads the record
  * at this position.
  */
 int g_wnum;
 String wpname;
 EditText et1,et2,et3;
 String[] nameEntries;
 int nwp=0;
 int g_lastPosition1 = -1;
 DecimalFormat df = new DecimalFormat("00000");
 DecimalFormat df2 = new DecimalFormat("#.#");
 int wpListStyle=0;
 
@Override
	public void onStop() {
		super.onStop();   	
		return;
	}

@Override
public void onDestroy() {
	super.onDestroy();
	   // Closes the name-search file opened by nsOpenDatabase in onCreate and saves the current
	   // settings.
	   cLib.nsCloseDatabase();
	   MySettings.SaveCurrentState();
	   return;
	}	

/**
 * Converts the map centre from map coordinates to latitude and longitude, then swaps in the GPS
 * fix when GPS is active and tracking is on.
 */
static void getLatLon()
{
	vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
	vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
	if(Global.GpsActive && Global.TrackingGps)
	{
		vLat=Global.GpsLat;
		vLon=Global.GpsLon;
	}
	return;
}
	
	
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nslist2);
        ListView lv = getListView();

        LoadSearch=false;
        // Each visible label goes through rs.rs, which returns the text unchanged when no
        // translation is loaded.
        setTitle(rs.rs((String) getTitle()));
        Button cb1 = (Button) findViewById(R.id.ns_search);
        cb1.setText(rs.rs((String) cb1.getText()));
        CheckBox tc1 = (CheckBox) findViewById(R.id.ns_left);
        tc1.setText(rs.rs((String) tc1.getText()));
        
        TextView ctv1 = (TextView) getListView().getEmptyView();
   		ctv1.setText(rs.rs((String) ctv1.getText()));        
        
        LoadSearch=false;
        getLatLon();
        // nsOpenDatabase returns the record count. A negative result is clamped to zero, because
        // new String[-1] would throw NegativeArraySizeException.
        nwp = cLib.nsOpenDatabase(Global.lastNameSearchFileName);
        if(nwp<0) nwp = 0;
        // Both branches allocate the same array, whose elements stay null: the adapter uses only
        // its length as the row count.
        if(nwp>0)
        {	
        nameEntries = new String[nwp];
        }
        else
        {
        	nameEntries = new String[nwp];        	
        }
        
        lv.setOnCreateContextMenuListener(this);
        setListAdapter(new MyCustomAdapter(this, R.layout.nslist, nameEntries));
		setTitle(rs.rs((String) getTitle()));
		
 		CheckBox bLeft = (CheckBox) findViewById(R.id.ns_left);
		// toggle flips the box from its layout state to apply the saved NameSearchLeft option.
		if(Global.NameSearchLeft) bLeft.toggle();


		 View sb = findViewById(R.id.ns_search);
		 sb.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) 
			 {
				EditText et = (EditText) findViewById(R.id.ns_search_string);
			 	String s = et.getText().toString();
			 // Empty search text switches back to the whole file. The wplist layout id passed here
			 // has no visible effect, because getView always inflates nslist.
			 if(s.length()==0)
			 {
				 LoadSearch=false;
				 nameEntries = new String[nwp];
		        setListAdapter(new MyCustomAdapter(nsList.this, R.layout.wplist, nameEntries));
		        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			 }
			 else
			 {
			 boolean bRight=false;
	 		 CheckBox bCheck = (CheckBox) findViewById(R.id.ns_left);
			 // The checkbox state is saved globally before the search so that it persists, and it
			 // is passed to nsSearch as its last argument.
			 Global.NameSearchLeft = bCheck.isChecked();
			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
				LoadSearch=true;
				Toast.makeText(nsList.this, rs.rs("Searching ..."), Toast.LENGTH_LONG).show();
				// nsSearch returns the number of matches. A negative count becomes 0, and more
				// than 500 is capped with a warning, so 730 matches show only the first 500 rows.
				int k = cLib.nsSearch(s, bRight, Global.NameSearchLeft);
				if(k<0) k=0;
				if(k>500) 
				{
					k=500;
					Toast.makeText(nsList.this, rs.rs("Too many results found"), Toast.LENGTH_LONG).show();
				}
				nameEntries = new String[k];
		        setListAdapter(new MyCustomAdapter(nsList.this, R.layout.nslist, nameEntries));
		        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			 
			 }
	 	}
		 });
	 	return;
} 	    
	    
	    
 @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // A plain tap opens the same context menu as a long press.
        v.showContextMenu();
        
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter position is kept so that onMenuItemSelected can reload the same record
		// later.
		g_lastPosition1 = info.position;
		g_wnum=info.position;
		menu.setHeaderTitle(rs.rs("Name Options"));		
        menu.add(0, 1, 2, rs.rs("Show on Map")); 
        menu.add(0, 2, 2, rs.rs("Create Waypoint")); 
        menu.add(0, 3, 2, rs.rs("Navigate To")); 
        menu.add(0, 4, 2, rs.rs("Cancel Navigation")); 
        
	}

//----------------------------------------------------------------------------------

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		
        // Item ids 1 to 4 match those added in onCreateContextMenu; each handled item closes the
        // activity.
        int id = item.getItemId();
        if (id == 1)
		{
			// Tracking is switched off so that code preferring the GPS position while tracking, as
			// getLatLon does, uses the chosen map position.
			Global.TrackingGps=false;
			if(LoadSearch)
			 	cLib.nsLoadSearchRecord(g_wnum);
			 else
			 	cLib.nsLoadRecord(g_wnum);
				
			double lat = cLib.nsGetLat();
			double lon = cLib.nsGetLon();
			MapSearch.GotoMapPosition(lat,lon);
			finish();
			return true;
		}
		
        if (id == 2)
		{
        	int j=-1;
        	   double lat,lon;

				if(LoadSearch)
			 	cLib.nsLoadSearchRecord(g_wnum);
			 else
			 	cLib.nsLoadRecord(g_wnum);
				lat = cLib.nsGetLat();
				lon = cLib.nsGetLon();
				
			// The name is set only when createWaypoint2 returns a waypoint index of 0 or more.
			j = wpUnit.createWaypoint2(lat,lon,-777.0,"");
	       if(j>-1)
	       {
	           String s1 = cLib.nsGetName();
	           cLib.wpSetWaypointName(j, s1);
	       }
    		finish();
			return true;
			}
			
        if (id == 3)
		{
				double lat,lon;
				if(LoadSearch)
				 	cLib.nsLoadSearchRecord(g_wnum);
				 else
				 	cLib.nsLoadRecord(g_wnum);
				
				lat = cLib.nsGetLat();
				lon = cLib.nsGetLon();

					// The target is taken from the record and the start point from the current GPS
					// fix.
					Global.navLat84=lat;
					Global.navLon84=lon;
					Global.navLatStart84=Global.GpsLat84;
					Global.navLonStart84=Global.GpsLon84;
					Global.navWp=-1;
			        Global.navName = cLib.nsGetName();
					Global.IsNavigating=true;
					finish();
					return true;
		}
		
        if (id == 4)
		{
	            // Resets every navigation global, whether or not navigation was active.
	            Global.IsNavigating=false;
            	Global.navLat84=-777;
            	Global.navLon84=-777;
            	Global.navLatStart84=-777;
            	Global.navLonStart84=-777;
            	Global.navWp = -1;
            	Global.navName = "unknown";
			finish();
			return true;
			}

		return super.onOptionsItemSelected(item);
	}

	
	
 /**
  * Orders String[] rows by one column with case-sensitive String.compareTo; a column index past a
  * row's length throws.
  */
 class ColumnComparator implements Comparator {
     int columnToSort;
     ColumnComparator(int columnToSort) { this.columnToSort = columnToSort; }
     public int compare(Object o1, Object o2) {
         String[] row1 = (String[]) o1;
         String[] row2 = (String[]) o2;
             return row1[columnToSort].compareTo(row2[columnToSort]);
     }
 }

 
 
 
 
	/**
	 * Row text is not read from the array; it comes from cLib at the time each row is drawn.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = getLayoutInflater();
			View row;
			// A fresh row is inflated on every call, so convertView is never reused.
			row = inflater.inflate(R.layout.nslist, parent, false);
			
			String n;
			// Loading makes this record current in cLib; the nsGet* calls that follow read it.
			if(LoadSearch)	
				 cLib.nsLoadSearchRecord(position);
			 else
				 cLib.nsLoadRecord(position);
			n = cLib.nsGetName();
			
			TextView label = (TextView) row.findViewById(R.id.nslist2);
			label.setText(n);
			TextView label3 = (TextView) row.findViewById(R.id.nslist3);
			String p;
			// If reading the position or type throws, the second label keeps its layout text while
			// the name stays set.
			try
			{
			double d = cLib.nsGetLat();
			d = cLib.nsGetLon();
            p = cLib.GetPosition(cLib.nsGetLat(), cLib.nsGetLon(), Global.mmPositionFormat, 2);
            String cp = cLib.nsGetType();
            label3.setText(cp+" | "+p);
			}
			catch(Exception e)
			{
			}
			
			ImageView iv = (ImageView) row.findViewById(R.id.nslist1);
            iv.setImageResource(R.drawable.name_search_entry);
			
			return row;
		}
	}

}
