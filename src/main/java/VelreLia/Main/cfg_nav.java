/*
 * Lets the user edit navigation line settings kept in static fields of Global: whether the GPS
 * navigation line is drawn, plus its width and colour, and the start width and colour of the
 * navigation line. onCreate fills each control from Global and attaches listeners that write
 * changes straight back to it. onStop and onDestroy then persist the settings through MySettings.
 * Label texts and the title are passed through rs.rs.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class cfg_nav  extends Activity {

	Context this2;
	String color = "255,255,000,000"; //$NON-NLS-1$
	/**
	 * Only iv1, iv2, tv1 and tv2 are assigned below; the listeners read them after onCreate
	 * returns.
	 */
	ImageView iv1 = null;
	ImageView iv2 = null;
	ImageView iv3 = null;
	ImageView iv4 = null;
	TextView tv1 = null;
	TextView tv2 = null;
	TextView tv3 = null;
	TextView tv4 = null;
	
	// stop
	@Override
	public void onStop() {
		super.onStop();
		// Saving on stop persists the edits the listeners have already written into Global.
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}

	// onDestroy
	@Override
	public void onDestroy() {
		super.onDestroy();

		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfg_nav);
		setTitle(rs.rs((String) getTitle()));
		
    	// The show-line control is fetched as a Button here only to replace its text; it is cast
    	// to CheckBox below for its checked state.
    	Button cb1 = (Button)findViewById(R.id.cfg_show_gpsnavline); cb1.setText(rs.rs((String) cb1.getText())); 
    	TextView ctv1 = (TextView)findViewById(R.id.cfg_gpsnavlinewidth); ctv1.setText(rs.rs((String) ctv1.getText())); 
    	Button cb2 = (Button)findViewById(R.id.cfg_gpsnavlinecolor); cb2.setText(rs.rs((String) cb2.getText()));
    	
    	TextView ctv2 = (TextView)findViewById(R.id.cfg_navlinewidth); ctv2.setText(rs.rs((String) ctv2.getText())); 
    	Button cb3 = (Button)findViewById(R.id.cfg_navlinecolor); cb3.setText(rs.rs((String) cb3.getText()));
    	
		
		CheckBox bNavGpsLineDraw = (CheckBox) findViewById(R.id.cfg_show_gpsnavline);
		// toggle flips the box's state, so a false flag leaves the box as the layout sets it.
		if (Global.navGpsLineDraw) {bNavGpsLineDraw.toggle();}
		bNavGpsLineDraw.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {CheckBox cb = (CheckBox) v; if (cb.isChecked()) {Global.navGpsLineDraw = true;} else {Global.navGpsLineDraw = false;}}});
	    
		
		tv1 = (TextView)findViewById(R.id.cfg_gpsnavlinewidth2); tv1.setText(Global.int2str(Global.navGpsLineWidth));
		findViewById(R.id.cfg_gpsnavlinewidth3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Upper bound is 50, as on the map screen.
				Global.navGpsLineWidth++; if (Global.navGpsLineWidth>50) {Global.navGpsLineWidth=50;};
				tv1.setText(Global.int2str(Global.navGpsLineWidth));
			}
		});
		findViewById(R.id.cfg_gpsnavlinewidth4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the map screen's widths, the floor here is 3; for example, 3 decremented
				// gives 2, which is raised back to 3.
				Global.navGpsLineWidth--; if (Global.navGpsLineWidth<3) {Global.navGpsLineWidth=3;};
				tv1.setText(Global.int2str(Global.navGpsLineWidth));
			}
		});
		
		iv1 = (ImageView)findViewById(R.id.cfg_gpsnavlinecolor2);
		iv1.setBackgroundColor(Global.navGpsLineColor);
		findViewById(R.id.cfg_gpsnavlinecolor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// The picker opens on the current GPS line colour; cancel leaves Global unchanged.
			AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_nav.this, Global.navGpsLineColor,
					new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
				@Override
				public void onCancel(AmbilWarnaDialog2 dialog) {
				}
				@Override
				public void onOk(AmbilWarnaDialog2 dialog, int color) {
					Global.navGpsLineColor = color;
					iv1.setBackgroundColor(Global.navGpsLineColor);
				}
			});
			dialog.show();
			}
		});
		 
		
		
		
		
		
		// Start width is clamped to 3..50 in the same way as the GPS line width.
		tv2 = (TextView)findViewById(R.id.cfg_navlinewidth2); tv2.setText(Global.int2str(Global.navLineStartWidth));
		findViewById(R.id.cfg_navlinewidth3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.navLineStartWidth++; if (Global.navLineStartWidth>50) {Global.navLineStartWidth=50;};
				tv2.setText(Global.int2str(Global.navLineStartWidth));
			}
		});
		findViewById(R.id.cfg_navlinewidth4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.navLineStartWidth--; if (Global.navLineStartWidth<3) {Global.navLineStartWidth=3;};
				tv2.setText(Global.int2str(Global.navLineStartWidth));
			}
		});
		
		iv2 = (ImageView)findViewById(R.id.cfg_navlinecolor2);
		iv2.setBackgroundColor(Global.navLineStartColor);
		findViewById(R.id.cfg_navlinecolor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_nav.this, Global.navLineStartColor,
					new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
				@Override
				public void onCancel(AmbilWarnaDialog2 dialog) {
				}
				@Override
				public void onOk(AmbilWarnaDialog2 dialog, int color) {
					// Store the confirmed colour, then repaint the swatch from it.
					Global.navLineStartColor = color;
					iv2.setBackgroundColor(Global.navLineStartColor);
				}
			});
			dialog.show();
			}
		});
		
	}
}
