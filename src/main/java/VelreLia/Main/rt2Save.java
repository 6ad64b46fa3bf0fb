/*
 * Lets the user name a file and save the current route under the data folder. The screen's labels
 * are translated through rs when it opens. The proposed name reuses the last route file's name if
 * that file was an .rt2. Otherwise a name is generated with the "rt" prefix and the "rt2"
 * extension. Saving writes the route, records the file as the last route, saves that setting and
 * closes the screen. Cancel just closes it.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class rt2Save extends Activity {
	EditText et1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rt2filesave);

		super.setTitle(rs.rs((String) super.getTitle()));

		TextView ctv1;
		ctv1 = (TextView) findViewById(R.id.label);
		ctv1.setText(rs.rs((String) ctv1.getText()));
		Button tb1 = (Button) findViewById(R.id.rtx_save);
		tb1.setText(rs.rs((String) tb1.getText()));
		Button tb2 = (Button) findViewById(R.id.rtx_cancel);
		tb2.setText(rs.rs((String) tb2.getText()));

		String fn;
		
		// The extension check ignores case. Only the bare file name is proposed, so
		// "/data/trip.RT2" offers "trip.RT2".
		if (Global.lastRouteFileName.toUpperCase().endsWith(".RT2")) {
			File f = new File(Global.lastRouteFileName);
			fn = f.getName();
		} else {
			fn = Global.getFileNameDateTime("rt", "rt2");
		}
		
		et1 = (EditText) findViewById(R.id.rtx_filename);
		et1.setText(fn);

		Button button2 = (Button) findViewById(R.id.rtx_save);
		button2.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// The toast is shown before rtSaveRoute runs.
				Toast.makeText(rt2Save.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
				String s1 = et1.getText().toString();

				// The typed name is joined to DataFilePath with a "/", so it is treated as a path
				// relative to that folder.
				cLib.rtSaveRoute(Global.DataFilePath + "/" + s1);
				
	            Global.lastRouteFileName = Global.DataFilePath + "/" + s1;
	            // The saved file is recorded as the last route with route number 0 and persisted
	            // through MySettings.
	            Global.lastRouteNum = 0;
	            MySettings.SaveLastRouteFileCfg();

				finish();
			}
		});

		Button button3 = (Button) findViewById(R.id.rtx_cancel);
		button3.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View vv) {
				finish();
			}
		});
	}
}
