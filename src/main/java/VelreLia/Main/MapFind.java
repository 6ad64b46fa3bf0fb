/*
 * Lists the maps that cLib reports for the current position and loads the one tapped. onCreate
 * gets a position from getLatLon, asks cLib.FindMaps for matches, strips the map-folder prefix
 * from each result, sorts them by scale and then frees cLib's result set. If nothing matches, a
 * single message row is shown instead. A tap rebuilds the full path and loads it on a worker
 * thread behind a progress dialog. The handler then closes the dialog and the activity.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Comparator;

public class MapFind extends ListActivity {

	/**
	 * Rows in display order, each a map path relative to Global.MapFilePath; getView, the sort and
	 * onListItemClick all read the same fields of it through Global.CommaReadString.
	 */
	String[] strList;
	static double vLat = 0;
	static double vLon = 0;

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			LayoutInflater inflater = getLayoutInflater();
			row = inflater.inflate(R.layout.std_list_2lines, parent, false);

			ImageView img = (ImageView) row.findViewById(R.id.std_list_2lines1);
			img.setImageResource(R.drawable.mru_map);

			TextView e1 = (TextView) row.findViewById(R.id.std_list_2lines2);
			e1.setText(Global.CommaReadString(strList[position],1,""));

			e1 = (TextView) row.findViewById(R.id.std_list_2lines3);
			e1.setText(rs.rs("Pixel Scale : ") + Global.CommaReadString(strList[position],2,""));

			return row;
		}
	}

	ProgressDialog myProgressDialog;
	/**
	 * Created on the activity's thread, so handleMessage runs there even though the worker thread
	 * sends the message.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myProgressDialog.dismiss();
			finish();
		}
	};

	Vibrator vibrator;

	/**
	 * Starts from the map centre converted by cLib and switches to the GPS position only when
	 * GpsActive and TrackingGps are both true.
	 */
	static void getLatLon() {
		vLat = cLib.xy2Lat(Global.mapCx, Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx, Global.mapCy);
		if (Global.GpsActive == false || Global.TrackingGps == false) return;
		vLat = Global.GpsLat;
		vLon = Global.GpsLon;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int n = 0;
		getLatLon();

		n = cLib.FindMaps(vLat, vLon);
		
		if(n > 0){
			strList = new String[n];
			int j;
			j = Global.MapFilePath.length();
			for (int i = 0; i < n; i++) {
				String mn = null;
				mn = cLib.getFindMaps(i);
				strList[i] = cLib.getFindMaps(i);
				strList[i] = "";
				if (mn.length() == 0) continue;
				try {
					// Drops the folder and its separator: with MapFilePath "/sd/maps" (8 chars),
					// "/sd/maps/a.map" becomes "a.map"; a path of 9 chars or fewer leaves the row
					// empty.
					if (mn.length() > j+1) strList[i] = mn.substring(j + 1);
				} catch (Exception cnx) {
				}

			}

			// sort list by scale
			Arrays.sort(strList, new Comparator<String>(){
			     public int compare(String s1, String s2){
			         Double d1 = Double.parseDouble(Global.CommaReadString(s1,2,"0"));
			         Double d2 = Double.parseDouble(Global.CommaReadString(s2,2,"0"));
			         return d1.compareTo(d2);
			     }
			});
		}else{
			strList = new String[1];
			strList[0] = rs.rs("No Maps found ...");
		}

		// Runs on both branches, after the loop has already copied every result out with
		// getFindMaps.
		cLib.freeFindMaps();
		
		setListAdapter(new MyCustomAdapter(MapFind.this,
				R.layout.std_list_2lines, strList));
		setTitle(rs.rs((String) getTitle()));

	}

	String gfn;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (Global.ButtonVibrate == true)
			vibrator.vibrate(60);

		final String fn = Global.MapFilePath + "/"
				+ Global.CommaReadString(strList[position],1,"0");
		gfn = fn;

		myProgressDialog = ProgressDialog.show(MapFind.this,
				rs.rs("Loading Map"), rs.rs("Please Wait ..."), true);

		// Any exception from loading is swallowed, so message 0 is still sent and the dialog is
		// always dismissed.
		new Thread() {
			public void run() {
				try {
					MapSearch.LoadDetailedMap(gfn);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

}
