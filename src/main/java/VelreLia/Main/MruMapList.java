/*
 * Shows the 32 slots of Global.mruMapList2 as a list and opens the map tapped. onCreate strips the
 * map-folder prefix from each slot, and unused slots show as empty rows. A tap on a filled row
 * rebuilds the full path and opens it with Map.OpenMap on a worker thread behind a progress
 * dialog. The handler dismisses the dialog and finishes the activity once the thread posts its
 * message.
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

public class MruMapList extends ListActivity {

	String[] mruList;

	public class MyCustomAdapter extends ArrayAdapter<String> {
		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row;

			LayoutInflater inflater = getLayoutInflater();
			row = inflater.inflate(R.layout.mrumaps, parent, false);

			TextView e1 = (TextView) row.findViewById(R.id.mrulist2);
			e1.setText(mruList[position]);

			ImageView img = (ImageView) row.findViewById(R.id.mrulist1);
			return row;
		}
	}

	String mapPath;
	int nwp = 0;

	int lastPosition = -1;

	ProgressDialog myProgressDialog;
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myProgressDialog.dismiss();
			finish();
		}
	};

	Vibrator vibrator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mruList = new String[32];

		int j = Global.MapFilePath.length();

		// Reads exactly 32 entries, so Global.mruMapList2 must hold at least 32 non-null strings.
		for (int i = 0; i < 32; i++) {

			mapPath = Global.mruMapList2[i];
			mruList[i] = "";
			if (mapPath.length() == 0) continue;

			try {
				// With MapFilePath "/sd/maps", "/sd/maps/b.map" becomes "b.map"; a path no longer
				// than the folder plus its separator stays empty, so its row cannot be opened.
				if( mapPath.length() > j+1 ) mruList[i] = mapPath.substring(j + 1);
			} catch (Exception cnx) {
			}

		}

		setListAdapter(new MyCustomAdapter(MruMapList.this,
				R.layout.mrumaps, mruList));
		setTitle(rs.rs((String) getTitle()));
	}

	String gfn;

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (Global.ButtonVibrate == true)
			vibrator.vibrate(60);

		// An empty slot has no map to open, so the list stays.
		if (mruList[position].length() == 0) return;
		final String fn = Global.MapFilePath + "/"
				+ mruList[position];
		gfn = fn;

		myProgressDialog = ProgressDialog.show(MruMapList.this,
				rs.rs("Loading Map"), rs.rs("Please Wait ..."), true);
		// Exceptions from OpenMap are swallowed, so message 0 is still sent and the dialog is
		// always dismissed.
		new Thread() {
			public void run() {
				try {
					Map.OpenMap(gfn);
				} catch (Exception e) {
				}
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

}
