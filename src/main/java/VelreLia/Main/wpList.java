/*
 * Shows the waypoints held by cLib as a list, sorted either by name or in cLib's distance-sort
 * order from a reference point, and lets the user filter the list and act on one row through a
 * context menu. Each row string is a five-digit waypoint index, a space, then the name, and every
 * reader splits it at those fixed offsets. onCreate fills wpList_2, the search button fills
 * wpList2 and sets wpSearch, and the adapter, context menu and setRow read whichever array
 * wpSearch selects. Edits and projections run in wpEdit and wpProject, whose results return
 * through onActivityResult to rewrite or insert rows.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

public class wpList extends ListActivity implements View.OnCreateContextMenuListener {
	String wpname;  // make this class scope
	/**
	 * Count reported by cLib; it sizes wpList_2 and the search scratch array.
	 */
	int nwp = 0;
	/**
	 * Full list built in onCreate; wpList3 is search scratch sized nwp, and wpList2 holds the at
	 * most 500 matches shown while searching.
	 */
	String[] wpList_2;
	String[] wpList3;
	String[] wpList2;
	EditText et1, et2, et3;
	/**
	 * Set by onCreateContextMenu and read later by onMenuItemSelected and the delete dialog, so
	 * both must come from the same menu.
	 */
	int g_listPosition1 = -1;
	int g_wpindex;
	/**
	 * Static, so onCreate resets it; true means rows come from wpList2 rather than wpList_2.
	 */
	static boolean wpSearch = false;
	/**
	 * Pads the index to five digits, e.g. 42 gives "00042", which is why rows are split at
	 * substring(0, 5) and substring(6).
	 */
	DecimalFormat df = new DecimalFormat("00000");
	DecimalFormat df2 = new DecimalFormat("#.#");
	static double vLat = 0.0;   // this points to the datum of the current view
	static double vLon = 0.0;
	int wpListStyle=0;

	/**
	 * Takes the map centre through cLib's xy conversions, then replaces it with the GPS fix only
	 * when GPS is active and tracking is on.
	 */
	static void getLatLon() {
		// get current centre of view in datum of current view
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if ((Global.GpsActive) & (Global.TrackingGps)) {
			vLat = Global.GpsLat;
			vLon = Global.GpsLon;
		}
	}

// A Java method to insert an element into a string array
private static String[] insertElement(String[] original, String element, int in)
{
    // create a destination array that's one larger than the input array
    String[] destination = new String[original.length + 1];

    // copy the souce array into the destination array
    // up to but not including the insertion point
    System.arraycopy(original, 0, destination, 0, in);

    // set the insertion point
    destination[in] = element;

    // copy the source array into the destination array
    // after the insertion point
    System.arraycopy(original, in, destination, in + 1, original.length - in);

    // Example: inserting X at 2 into [a, b, c] gives [a, b, X, c]; in must lie in
    // 0..original.length.
    return destination;
}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wplist2);
		ListView lv = getListView();
		// A previous instance may have left the static flag true.
		wpSearch = false;

		int i, j;
		// Done before reading extras so a passed-in lat/lon can override the view centre.
		getLatLon();


// Check for a parameter passed into the activity - comes from the nearest wp list - may have a lat lon
        wpListStyle = 0;
		// Key "0" carries the style: 1 is the sorted nearest list, and 2 is the same with a
		// supplied reference point.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
        	wpListStyle = extras.getInt("0");
// if style==2 then use lat lon passed in
        	if (wpListStyle==2) {
        		wpListStyle=1; // this will mean subsequent logic displays sorted list
        		vLat = extras.getDouble("lat");
        		vLon = extras.getDouble("lon");
        	}
        }


		// Called with the reference point before either loop reads cLib's waypoint data.
		cLib.wpCalcWpNearest(vLat, vLon,0);
		nwp = cLib.wpNumWaypoints();
		wpList_2 = new String[nwp];

// Check display style
        if (wpListStyle==1) {  // this is the sorted nearest wp list
			// Walks the distance-sort slots 0..99999, skipping -1 slots and empty names, and keeps
			// cLib's order, so no sort follows this branch.
			j = 0;
			for (i = 0; i < 100000; i++) {
				int index= cLib.wpGetDistSortArrayIndex(i);
				if (index!=-1) {
				wpname = cLib.wpGetName(index);
				if (wpname.length() > 0) {
					String s = (df.format(index));
					wpList_2[j] = s + " " + wpname;
					j++;
				}
				}
			}

        }
        else {

		j = 0;
		// Scans waypoint indices 0..99999 directly and keeps each one whose name is non-empty.
		for (i = 0; i < 100000; i++) {
			wpname = cLib.wpGetName(i);
			if (wpname.length() > 0) {

				String s = (df.format(i));
				wpList_2[j] = s + " " + wpname;
				j++;
			}
		}

		// Compares only the text after the index prefix, ignoring case, so "00012 Alpha" sorts
		// before "00007 beta".
		Arrays.sort(wpList_2, new Comparator<String>() {
			public int compare(String s1, String s2) {
				String t1 = s1.substring(6);
				String t2 = s2.substring(6);
				return t1.compareToIgnoreCase(t2);
			}
		});
		} // else style==1

		lv.setOnCreateContextMenuListener(this);
		// getView reads the arrays itself, so the array passed here mainly sets the row count.
		setListAdapter(new MyCustomAdapter(this, R.layout.wplist, wpList_2));

		if (wpListStyle==1)
			setTitle(rs.rs("Nearest Waypoint List"));
		else
			setTitle(rs.rs("Waypoint List"));
		setTitle((String) getTitle() + "   (" + Global.int2str(nwp) + " wps)");

		// Restores the saved left-match setting; toggle flips the box when that setting is on.
		CheckBox bLeft = (CheckBox) findViewById(R.id.wp_left);
		if (Global.WpSearchLeft)
			bLeft.toggle();


		final View wpsearchbutton = findViewById(R.id.wp_search);
		wpsearchbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText et = (EditText) findViewById(R.id.wp_search_string);
				String s = et.getText().toString();
				// Empty search text brings back the full list.
				if (s.length() == 0) {
					wpSearch = false;
					setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpList_2));
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				} else {
					CheckBox bCheck = (CheckBox) findViewById(R.id.wp_left);
					// Saved so the next list opens with the same setting.
					Global.WpSearchLeft=bCheck.isChecked();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					wpSearch = true; // global indicates array contents
					Toast.makeText(wpList.this,
						rs.rs("Searching ..."),
						Toast.LENGTH_LONG).show();
					int k = 0;
					int index;
					wpList3 = new String[nwp];
					// Matching is case-blind; with left-match only names starting with the text
					// count (indexOf == 0), otherwise any containing it, e.g. "AB" matches "Cab"
					// only without left-match.
					for (index = 0; index < nwp; index++) {
						String s1 = wpList_2[index].substring(6);
						s1 = s1.toUpperCase();
						s = s.toUpperCase();
						int j = s1.indexOf(s);
						if (Global.WpSearchLeft) {
							if (j == 0) {
								wpList3[k] = wpList_2[index];
								k++;
							}
						} else {
							if (j >= 0) {
								wpList3[k] = wpList_2[index];
								k++;
							}
						}
					}

					if (k<0)
						k=0;
					// At most the first 500 matches are copied into wpList2, which is sized to
					// exactly k.
					if (k>500) { //limit list to 500 entries
						k=500;
						Toast.makeText(wpList.this,
						rs.rs("Too many results found"),
						Toast.LENGTH_LONG).show();
					}
					wpList2 = new String[k];
					for (index = 0; index < k; index++) {
						wpList2[index] = wpList3[index];
					}
					setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpList2));

					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				}
			}
		});
	} // end onCreate

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
// ListView Clicked item index
// ListView Clicked item value

		super.onListItemClick(l, v, position, id);
		// A tap opens the same context menu as a long press.
		v.showContextMenu();
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) { // edit wp in list
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Kept so results from wpEdit and wpProject, and deletes, can find the row again.
		g_listPosition1 = info.position;

		String swn;
		// The waypoint index is read from the row's five-digit prefix in the array now shown; if
		// that fails, no menu items are added.
		try {
			if (wpSearch)
				swn = wpList2[g_listPosition1].substring(0, 5).trim();
			else
				swn = wpList_2[g_listPosition1].substring(0, 5).trim();
		} catch (Exception e) {
			return;
		}
		// Deleted rows carry a blank prefix, so they trim to empty here and get no options.
		if (swn.length() != 0) {
			g_wpindex = Integer.parseInt(swn);
			menu.setHeaderTitle(rs.rs("Waypoint Options"));
			// The item ids 1 to 6 are the cases handled in onMenuItemSelected.
			menu.add(0, 3, 2, rs.rs("Show on Map"));
			menu.add(0, 4, 2, rs.rs("Navigate To"));
			menu.add(0, 5, 2, rs.rs("Cancel Navigation"));
			menu.add(0, 2, 2, rs.rs("Edit Properties"));
			menu.add(0, 6, 2, rs.rs("Project Waypoint"));
			menu.add(0, 1, 2, rs.rs("Delete Waypoint"));

		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			case 1:
				final String swpn = cLib.wpGetName(g_wpindex);
				// Delete waits for confirmation; the row is only rewritten in the Yes handler.
				AlertDialog.Builder builder = new AlertDialog.Builder(getListView().getContext());
				builder.setMessage(rs.rs("Are you sure you want to Delete Waypoint") + " [" + swpn + "] ?")
					.setCancelable(false)
					.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							cLib.wpDeleteWaypoint(g_wpindex);
							// A deleted row keeps its slot, so list positions stay valid, but its
							// index prefix is blanked with six spaces, in the list shown and, while
							// search results are shown, in the full list too.
							setRow(g_listPosition1, "      ["
							                            + rs.rs(rs.Deleted)
							                            + "]");
							((BaseAdapter) getListAdapter())
								.notifyDataSetChanged();
						}
					})
					.setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
				return true;

			case 2:
				// wpEdit gets the waypoint index under "0" and the list position under "1", and
				// onActivityResult expects both back under those keys with request code 1.
				Intent i = new Intent(this, wpEdit.class);
				i.putExtra("0", g_wpindex);
				i.putExtra("1", g_listPosition1);
				startActivityForResult(i, 1);
				return true;

			case 6:
				// Same keys as edit, but request code 2 makes the result insert a row instead of
				// replacing one.
				Intent iproject = new Intent(this, wpProject.class);
				iproject.putExtra("0", g_wpindex);
				iproject.putExtra("1", g_listPosition1);
				startActivityForResult(iproject, 2);
				return true;

			case 3:
				// Tracking is switched off before the map is moved to the waypoint, then the list
				// closes.
				Global.TrackingGps = false;
				double lat = cLib.wpGetLat(g_wpindex);
				double lon = cLib.wpGetLon(g_wpindex);
				MapSearch.GotoMapPosition(lat, lon);
				this.finish();
				return true;

			case 4:
				lat = cLib.wpGetLat(g_wpindex);
				lon = cLib.wpGetLon(g_wpindex);
				// The target is stored in WGS84, and the start of the leg is the current GPS WGS84
				// position.
				Global.navLat84 = cLib.latMap2WGS84(lat, lon);
				Global.navLon84 = cLib.lonMap2WGS84(lat, lon);
				Global.navLatStart84 = Global.GpsLat84;
				Global.navLonStart84 = Global.GpsLon84;
				Global.navWp = g_wpindex;
				Global.navName = cLib.wpGetName(g_wpindex);
				Global.IsNavigating = true;
				this.finish();
				return true;

			case 5:
				Global.IsNavigating = false;
				// Clears navigation with -777.0 for each position, -1 for the waypoint and
				// "unknown" for the name.
				Global.navLat84 = -777.0;
				Global.navLon84 = -777.0;
				Global.navLatStart84 = -777.0;
				Global.navLonStart84 = -777.0;
				Global.navWp = -1;
				Global.navName = "unknown";
				this.finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // handles return from wp editer
		super.onActivityResult(requestCode, resultCode, data);
		Bundle extras = null;

		// Both returning activities put the waypoint index in "0" and the list position in "1".
		if (data != null) {
			extras = data.getExtras();
			int newWpIndex = extras.getInt("0");
			int newListPosition = extras.getInt("1");

			// Result code 1 means the edit was saved; any other result leaves the row unchanged.
			if (requestCode == 1) {
				if (resultCode == 1) {
					String s1 = cLib.wpGetName(newWpIndex);
					String s = (df.format(newWpIndex));
					// This rebuilds the edited row from the waypoint's current name at the
					// position wpEdit returned, in the list shown.
					setRow(newListPosition, s + " " + s1);
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();
				}
			}

			// wpProject returns the new waypoint's index, and its row goes just below the source
			// row, e.g. a source at position 4 puts the new row at 5.
			if (requestCode == 2) {  // handles return from wpProject
				if (resultCode == 1) {
					String s1 = cLib.wpGetName(newWpIndex);
					String s = (df.format(newWpIndex));
					s = s + " " + s1;

					if (wpSearch) {
						// insertElement builds a new array, so a new adapter is set; while
						// searching, only wpList2 gains the row.
						wpList2 = insertElement(wpList2, s, newListPosition+1);
						setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpList2));
					}
					else {
						wpList_2 = insertElement(wpList_2, s, newListPosition+1);
						setListAdapter(new MyCustomAdapter(wpList.this, R.layout.wplist, wpList_2));
					}
					((BaseAdapter) getListAdapter()).notifyDataSetChanged();

				}
			} // code == 2

		} // data != null

	}


	/**
	 * Sets row pos of the list shown; while search results are shown, the full list's row of the
	 * same waypoint is set too, so the change is there when the full list comes back.
	 */
	void setRow(int pos, String s) {
		// indexOf matches the first row of wpList_2 equal to the shown string, e.g. "00042 Dock"
		// at search position 0 and full-list position 17 gets both copies set.
		if (wpSearch) {
			int n = Arrays.asList(wpList_2).indexOf(wpList2[pos]);
			if (n >= 0)
				wpList_2[n] = s;
			wpList2[pos] = s;
		} else
			wpList_2[pos] = s;
	}

	/**
	 * Each getView inflates a fresh row and picks its data by wpSearch rather than from the array
	 * held by the ArrayAdapter.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String>
	{

		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.wplist, parent, false);

			// Positions at or beyond Global.MaxPirateWaypoints return an empty row.
			if (position <= Global.MaxPirateWaypoints - 1) {
				String wps;
				if (wpSearch) {
				wps = wpList2[position];
				}
				else {
				wps = wpList_2[position];
				}
				TextView label = (TextView) row.findViewById(R.id.wplist2);
				try {
					// The name is the text after the prefix, with the waypoint's description
					// appended when it is non-empty; any failure leaves the label as inflated.
					String swn1 = wps.substring(0, 5).trim();
					if (swn1.length() > 0) {
						int n1 = Integer.parseInt(swn1);
						String desc = cLib.wpGetDescription(n1);
						if (desc.length() > 0)
							label.setText(wps.substring(6) + " < Desc: " + desc + " >");
						else
							label.setText(wps.substring(6));
					} else
					label.setText(wps.substring(6));
				} catch (Exception e) { };

				// calc distance bearing
				TextView label3 = (TextView) row.findViewById(R.id.wplist3);
				try {
					int index;
					// A blank prefix, as on deleted rows, shows "-----" instead of a position.
					String swn = wps.substring(0, 5).trim();
					if (swn.length() == 0)
						label3.setText("-----");
					else {
					int n1 = Integer.parseInt(swn);
					index = n1;
					if (index != -1) {
						double lat = cLib.wpGetLat(index);
						double lon = cLib.wpGetLon(index);
						// Only the displayed coordinates are converted to display datum 1; the
						// distance and bearing below use the stored values.
						double lat2 = cLib.latMap2datum(lat, lon, cLib.GetDisplayDatum(1));
						double lon2 = cLib.lonMap2datum(lat, lon, cLib.GetDisplayDatum(1));
						String p = "";
						if (Global.mmPositionFormat == 0)
							p = Global.LatLon2Deg(lat2) + "  " + Global.LatLon2Deg(lon2);
						if (Global.mmPositionFormat == 1)
							p = Global.LatLon2DegMin(lat2) + "  " + Global.LatLon2DegMin(lon2);
						if (Global.mmPositionFormat == 2)
							p = Global.LatLon2DegMinSec(lat2) + "  " + Global.LatLon2DegMinSec(lon2);

					// This branch reads cLib's sort-array distance and bearing and is taken only
					// when the style equals 1999; every other style computes both from vLat/vLon.
					if (wpListStyle==1999)	 	
					{
					double d = cLib.wpGetDistSortArrayDistance(n1);
					String p1 = ParGetValue.Distance2String(-1, d, 2);
					p1 = p1 + " " + ParGetValue.Units;

					d = cLib.wpGetDistSortArrayBearing(n1);
					String p2 = ParGetValue.Degrees2String(-1, d, vLat, vLon);
					p2 = p2 + " " + ParGetValue.Units;

						p = p + " | " + p1 + " | " + p2;
						label3.setText(p);
					}
					else				// show distance and bearing from view centre
					{
						// Great-circle distance in metres from the reference point to the
						// waypoint, then the bearing in that same direction.
						double d = cLib.CircleDistanceMeters(cLib.wpGetLat(index),
							cLib.wpGetLon(index), vLat, vLon);
						String p1 = ParGetValue.Distance2String(-1, d, 2);
						p1 = p1 + " " + ParGetValue.Units;
						d = cLib.CircleBearing(vLat,
							vLon, cLib.wpGetLat(index),
							cLib.wpGetLon(index));
						String p2 = ParGetValue.Degrees2String(-1, d, vLat, vLon);
						p2 = p2 + " " + ParGetValue.Units;

						p = p + " | " + p1 + " | " + p2;
						label3.setText(p);

					}
					}
				}
				}
				catch (Exception e) {
				}
				;

				ImageView view = (ImageView) row.findViewById(R.id.wplist1);
			}
			return row;
		}
	}



	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Orders String[] rows by the column columnToSort after upper-casing, e.g. on column 1
	 * {"9","Alpha"} comes before {"3","beta"}.
	 */
	class ColumnComparator implements Comparator {
		int columnToSort;

		ColumnComparator(int columnToSort) {
			this.columnToSort = columnToSort;
		}

		public int compare(Object o1, Object o2) {
			String[] row1 = (String[]) o1;
			String[] row2 = (String[]) o2;

			String row1a = row1[columnToSort].toUpperCase();
			String row2a = row2[columnToSort].toUpperCase();
			return row1a.compareTo(row2a);

		}
	}

}
