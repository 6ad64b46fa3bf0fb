/*
 * Edits one user track's width and colour. It reads the current values from cLib, offers a colour
 * dialog and +/- width buttons clamped to 1..50, and keeps the edits in tc and tw. Save pushes
 * both to cLib, rewrites the track file through TrackUnit.SaveUserTrack and returns result 1.
 * Cancel returns result 0, and both results echo the incoming extras.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits width and colour of one user track; g_utnum is zero-based while cLib tracks are one-based,
 * hence g_utnum+1.
 */
public class UserTrackEdit extends Activity {

	/**
	 * Stays -1 when no extras arrive, making the cLib id 0.
	 */
	int g_utnum = -1;	
	int g_position = -1;	

	EditText et1;
	EditText et2;
	EditText et3;
	EditText et_proximity;
	EditText et_desc;
	EditText et_utm;
	int tw = 2;
	int tc;
	TextView tv10;
	ImageView ivtc = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_track_edit);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Extras keys "0" and "1" carry the track index and list position. They are echoed
        	// back on exit.
        	g_utnum = extras.getInt("0");
        	g_position = extras.getInt("1"); 
        }
        
        // Translations
        setTitle( rs.rs((String) getTitle()) );
        
        
        Button tb3 = (Button)findViewById(R.id.ute_track_color);
        tb3.setText( rs.rs((String) tb3.getText()) );

        TextView ctv2 = (TextView)findViewById(R.id.ute_line_width);
        ctv2.setText(rs.rs((String) ctv2.getText()) );

        Button tb1 = (Button)findViewById(R.id.ute_save);
        tb1.setText( rs.rs((String) tb1.getText()) );
        Button tb2 = (Button)findViewById(R.id.ute_cancel);
        tb2.setText( rs.rs((String) tb2.getText()) );
		
		tc = cLib.trGetTrackColor(g_utnum+1);

		// Swaps blue and red back and forces alpha 255 so that the preview colour is opaque.
		tc = Color.argb(255, Color.blue(tc), Color.green(tc), Color.red(tc));
		ivtc = (ImageView) findViewById(R.id.ute_track_color2);
		ivtc.setBackgroundColor(tc);
		findViewById(R.id.ute_track_color).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(UserTrackEdit.this, tc, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
					public void onCancel(AmbilWarnaDialog2 dialog) {
					}
					public void onOk(AmbilWarnaDialog2 dialog, int color) {
						tc = color;
						ivtc.setBackgroundColor(color);
					}
				});
				dialog.show();
			}
		});
		
		tv10 = (TextView)findViewById(R.id.ute_line_width2);
		tw = cLib.trGetTrackWidth(g_utnum+1);
		tv10.setText(Global.int2str(tw));
		
		findViewById(R.id.utc_line_width3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tw++;
				// Width is clamped to at most 50, and the minus button clamps it to at least 1.
				if(tw>50) tw=50;
				tv10.setText(Global.int2str(tw));
			}
		});

		findViewById(R.id.utc_line_width4).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tw--;
				if(tw<1) tw=1;
				tv10.setText(Global.int2str(tw));
			}
		});
		
		
		Button button2 = (Button)findViewById(R.id.ute_save);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				Toast.makeText(UserTrackEdit.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();
				
				cLib.trSetTrackWidth(g_utnum+1, tw);
				
				// Converts back to the stored layout with alpha 0. SaveUserTrack receives the
				// unswapped tc because it performs the same swap itself.
				int tc1 = Color.argb(0, Color.blue(tc), Color.green(tc), Color.red(tc));				
				cLib.trSetTrackColor(g_utnum+1, tc1);
					
				// Save as text file
				TrackUnit.SaveUserTrack(g_utnum, tw, tc);
					
				Bundle bundle = new Bundle();
				bundle.putInt("0", g_utnum);
				bundle.putInt("1", g_position);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				// Result 1 means saved and result 0 means cancelled.
				setResult(1, mIntent);
				finish();
			}});

		Button button3 = (Button)findViewById(R.id.ute_cancel);
		button3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				Bundle bundle = new Bundle();
				bundle.putInt("0", g_utnum);
				bundle.putInt("1", g_position);
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				setResult(0, mIntent);
				finish();
			}
		});

    }

}
