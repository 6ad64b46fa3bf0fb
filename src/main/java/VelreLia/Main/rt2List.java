/*
 * Shows the current route's waypoints as a list, with one extra last row for the total route
 * distance. wpList only sets how many rows the adapter has. getView fills each row by position
 * from the cLib route calls. A long press or a tap on a waypoint row opens a context menu, which
 * stores the row position in g_wnum. onMenuItemSelected then deletes that waypoint after a
 * confirmation, opens rt2WpEdit for it, or centres the map on it and closes. The menu must be
 * built before a choice is handled, because every action reads g_wnum.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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

import java.text.DecimalFormat;

public class rt2List extends ListActivity implements View.OnCreateContextMenuListener {
	EditText et1, et2, et3;
	int g_lastPosition1, g_wnum, nwp;
	String[] wpList;
	String wpname;
	/**
	 * Reference point passed to Degrees2String when bearings are formatted in getView. Both values
	 * start at 0 until getLatLon runs.
	 */
	static double vLat = 0;
	static double vLon = 0;
	
	DecimalFormat df = new DecimalFormat("00000");
	DecimalFormat df2 = new DecimalFormat("#.#");
	double accDistance = 0;

	public rt2List() {
		nwp = 0;
		g_lastPosition1 = -1;
	}

	// region onStop
	@Override
	public void onStop() {
		super.onStop();
	}

	// region onDestory
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Uses the map centre by default. When GPS is active and tracking is on, the GPS fix replaces
	 * it.
	 */
	static void getLatLon() {
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat;
			vLon = Global.GpsLon;
		}
	}

	// region onCreate
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// one extra row for the total route distance
		nwp = cLib.rtGetRouteNumWp()+1;
		// Entries stay null; their only job is to make the adapter report nwp rows.
		wpList = new String[nwp];

		// Registering the list lets both a long press and the showContextMenu call in
		// onListItemClick reach onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);
		setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpList));
		super.setTitle(rs.rs((String) super.getTitle()));
	}

	// region onListItemClick
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The last row (nwp-1) is the distance total and has no waypoint to act on.
		if (position >= nwp-1) return;
		v.showContextMenu();
	}

	// region MyCustomAdapter
	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String p1="", p2="";

			View row = null;
			LayoutInflater inflater = getLayoutInflater();
			// A fresh row is inflated on every call, so each row's text is built from the route
			// alone.
			row = inflater.inflate(R.layout.rt2list, parent, false);
			
			if (position > nwp-1) return row;
			TextView label = (TextView) row.findViewById(R.id.rt2list2);
			TextView label3 = (TextView) row.findViewById(R.id.rt2list3);

			try {
				int index = position;
				
				// For a 3-waypoint route, nwp is 4: positions 0 to 2 are waypoints and position 3
				// is the total. The total text is set only when the distance is positive.
				if (index == nwp - 1) {
					double d = cLib.rtRouteDistance(0, false);
					
					if (d > 0) {
						p1 = ParGetValue.Distance2String(-1, d, 2);
						p1 = p1 + " " + ParGetValue.Units;
						label.setText(rs.rs("Total Route Distance"));
						label3.setText(p1);						
					}
				} else {
					String swn =cLib.rtGetWpName(position);
					label.setText(swn);

					double lat1 = cLib.rtGetRouteWpLat(index);
					double lon1 = cLib.rtGetRouteWpLon(index);
					// Bearing and distance describe the leg from the previous waypoint to this
					// one. For example, position 2 measures from waypoint 1 to waypoint 2.
					// Waypoint 0 has no incoming leg.
					if (index > 0) {
						double lat2 = cLib.rtGetRouteWpLat(index - 1);
						double lon2 = cLib.rtGetRouteWpLon(index - 1);
						double d = cLib.CircleDistanceMeters(lat2, lon2, lat1, lon1);
						double b = cLib.CircleBearing(lat2, lon2, lat1, lon1);
	
						p1 = ParGetValue.Degrees2String(-1, b, vLat, vLon);
						p1 = p1 + " " + ParGetValue.Units;
	
						p2 = ParGetValue.Distance2String(-1, d, 2);
						p2 = p2 + " " + ParGetValue.Units;
					}
					// Stored coordinates are converted to the display datum before they are
					// formatted.
					double lat3 = cLib.latMap2datum(lat1, lon1, cLib.GetDisplayDatum(1));
					double lon3 = cLib.lonMap2datum(lat1, lon1, cLib.GetDisplayDatum(1));
					String p = cLib.GetPosition(lat3, lon3, Global.mmPositionFormat, 2);

					// The first row shows only its position. Later rows append the bearing and
					// distance of the leg that ends there.
					if (index == 0) {
						label3.setText(p);
					} else {
						label3.setText(p + " | " + rs.rs("Bearing") + " " + p1 + " | " + rs.rs("Distance")
											+ " " + p2);
							}
					
					if (index < nwp-2) {
						ImageView view = (ImageView) row.findViewById((R.id.rt2list1));
					}
				}
			} catch (Exception e) {
			}
			return row;
		}
	}

	// region onCreateContextMenu
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The total-distance row has no waypoint behind it, so it gets no menu.
		if (info.position >= nwp-1) return;
		// Both fields take the clicked position. The delete, edit and map actions all read g_wnum.
		g_lastPosition1 = info.position;
		g_wnum = info.position;

		menu.setHeaderTitle(rs.rs("Route Waypoint Options"));
		// The item ids 3, 2 and 1 are the cases handled in onMenuItemSelected.
		menu.add(0, 3, 2, rs.rs("Show on Map"));
		menu.add(0, 2, 2, rs.rs("Edit Properties"));
		menu.add(0, 1, 2, rs.rs("Delete Waypoint"));
	}

	// region onMenuItemSelected
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		/* Handle item selection */
		boolean ret = true;

		// The superclass is called first. Its return value is ignored, and only the switch decides
		// ret.
		super.onMenuItemSelected(featureId, item);

		switch (item.getItemId()) {
		case 1:
			String swpn = cLib.rtGetWpName(g_wnum);  
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
			builder.setMessage(rs.rs("Are you sure you want to Delete Waypoint") + " [" + swpn + "] ?").setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The deletion runs only on Yes. The dialog cannot be dismissed any
							// other way because setCancelable is false.
							cLib.rtDeleteRouteWaypoint(g_wnum);
							// After a delete the list is resized by one through a new adapter on the
							// smaller wpList; rows are filled from the route on each getView.
							nwp = nwp - 1;
							wpList=null;
							wpList = new String[nwp];
							setListAdapter(new MyCustomAdapter(rt2List.this, R.layout.wplist, wpList));
							((BaseAdapter) getListAdapter()).notifyDataSetChanged();
						}
					}).setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			break;

		case 2:
			Intent i = new Intent(this, rt2WpEdit.class);
			// Both indexes go out under keys "0" and "1" and are read back under the same keys in
			// onActivityResult.
			i.putExtra("0", g_wnum);
			i.putExtra("1", g_lastPosition1);
			startActivityForResult(i, 1);
			break;

		case 3:
			// GPS tracking is turned off so the map stays centred on the chosen waypoint after
			// this screen closes.
			Global.TrackingGps = false;
			double lat = cLib.rtGetRouteWpLat(g_wnum);
			double lon = cLib.rtGetRouteWpLon(g_wnum);
			MapSearch.GotoMapPosition(lat, lon);
			finish();
			break;
			
		case 4:
		case 5:
			break;

		default:
			// Any other item id goes to the options-menu handler.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	// onActivityResult
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			Bundle extras = data.getExtras();
			// g_wnum and g_lastPosition1 are restored from the edit screen's result extras.
			g_wnum = extras.getInt("0");
			g_lastPosition1 = extras.getInt("1");

			if (resultCode == 1) {
				String s1 = cLib.wpGetName(g_wnum);  
				// The number is padded to five digits, so 3 becomes "00003" and the entry reads
				// "00003 name".
				String s = df.format(g_wnum);
				wpList[g_lastPosition1] = s + " " + s1;
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			}
		}
	}

}
