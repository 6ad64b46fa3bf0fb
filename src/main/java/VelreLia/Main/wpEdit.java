/*
 * Edits one stored waypoint, chosen by extra "0", while extra "1" carries its list position back
 * to the caller. On create, values are read from cLib. The position is converted from the map
 * datum to the display datum and shown either as a UTM string or as latitude and longitude in one
 * of three degree formats, chosen by Global.wpEditPosFormat. Colors and loop count are kept in
 * fields until Save, while a format change is stored through MySettings at once. Save converts the
 * entered position back to the map datum, writes the values through cLib and returns result 1;
 * Cancel returns 0.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class wpEdit extends Activity
{
    EditText et1;
    EditText et_desc;
    EditText et_utm;
    EditText et_proximity;
    EditText et_proximity_file;
    EditText et2;
    EditText et3;
    RadioButton rb_formatutm;
    RadioButton rb_formatDMS;
    RadioButton rb_formatDM;
    RadioButton rb_formatDeg;
    RadioButton rb_formatll;
    TextView ctv3;
    TextView ctv4;
    TextView ctv6;
    TextView ctv7;
    RadioGroup rg_dms;
    
    /**
     * Position in the display datum; it is the source for every reformat when the user switches
     * between degree formats.
     */
    double lat;
    double lon;
    String sLat;
    String sLon;
    
    /**
     * Stays -1 when no extras came in; this is the index passed to every cLib wp call.
     */
    int wpe_wpindex = -1;
    int wpe_listposition = -1;
    
    /**
     * Swatches that show the fore and back colors currently chosen.
     */
    ImageView wpfc = null;
    ImageView wpbc = null;
    
    // Shows the proximity loop count
    TextView tv1;
  
    /**
     * Proximity loop count, kept between 0 and 1000 by the +/- handlers and written to cLib only
     * on Save.
     */
    int LoopTime;
    
    /**
     * Colors picked in the dialogs are written to cLib only on Save, so Cancel discards them.
     */
    int wpForeColor = 0;
    int wpBackColor = 0;
    
    
    //-------------------------------------------------------------------------------------------------------
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wpnameedit);
        
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			wpe_wpindex = extras.getInt("0");
			wpe_listposition = extras.getInt("1");
		}
		
        setTitle(rs.rs((String) getTitle()));
        TextView ctv1 = (TextView)findViewById(R.id.label);
        ctv1.setText(rs.rs((String) ctv1.getText()));
        TextView ctv2 = (TextView)findViewById(R.id.wpe_label_desc);
        ctv2.setText(rs.rs((String) ctv2.getText()));
        ctv3 = (TextView)findViewById(R.id.wpe_label_lat);
        ctv3.setText(rs.rs((String) ctv3.getText()));
        ctv4 = (TextView)findViewById(R.id.wpe_label_lon);
        ctv4.setText(rs.rs((String) ctv4.getText()));
        TextView ctv5 = (TextView)findViewById(R.id.wpe_label_proximity);
        ctv5.setText(rs.rs((String) ctv5.getText()));
        ctv6 = (TextView)findViewById(R.id.wpe_label_utm);
        ctv6.setText(rs.rs((String) ctv6.getText()));
        ctv7 = (TextView)findViewById(R.id.wpe_loops1);
        ctv7.setText(rs.rs((String) ctv7.getText()));
        Button tb1 = (Button)findViewById(R.id.wpe_save);
        tb1.setText(rs.rs((String) tb1.getText()));
        Button tb2 = (Button)findViewById(R.id.wpe_cancel);
        tb2.setText(rs.rs((String) tb2.getText()));
        
    	et1 = (EditText)findViewById(R.id.wpe_name);
    	et1.setText(cLib.wpGetName(wpe_wpindex));

    	et_desc = (EditText)findViewById(R.id.wpe_desc);
    	et_desc.setText(cLib.wpGetDescription(wpe_wpindex));
    	    	
    	// position
    	double lat2 = cLib.wpGetLat(wpe_wpindex);
    	// The stored coordinates go through latMap2datum/lonMap2datum to the datum
    	// GetDisplayDatum(1) returns; Save uses latDatum2Map/lonDatum2Map to convert back.
    	double lon2 = cLib.wpGetLon(wpe_wpindex);
    	lat = cLib.latMap2datum(lat2, lon2, cLib.GetDisplayDatum(1));
    	lon = cLib.lonMap2datum(lat2, lon2, cLib.GetDisplayDatum(1));
    	// Degree-minute text is the default; the format block below replaces it for codes 1 and 3
    	// and hides it for code 0.
    	sLat = Global.LatLon2DegMin(lat);
    	sLon = Global.LatLon2DegMin(lon);

    	et2 = (EditText)findViewById(R.id.wpe_lat);
    	et2.setText(sLat);

    	et3 = (EditText)findViewById(R.id.wpe_lon);
    	et3.setText(sLon);

    	// The UTM field is filled up front from the same display-datum position, so it is ready
    	// whichever format is active.
    	String sUtm = cLib.GetPosition(lat, lon, 3, 4);
    	
    	et_utm = (EditText)findViewById(R.id.wpe_utm);
    	et_utm.setText(sUtm);
    	
    	et_proximity = (EditText)findViewById(R.id.wpe_proximity);
    	// Proximity is shown with Global.int2str and read back on Save with Global.str2int.
    	et_proximity.setText(Global.int2str(cLib.wpGetProximity(wpe_wpindex)));

    	wpForeColor = cLib.wpGetForeColor(wpe_wpindex);
    	wpBackColor = cLib.wpGetBackColor(wpe_wpindex);
    	
    	wpfc = (ImageView)findViewById(R.id.wpe_wp_fore_color2);
    	wpfc.setBackgroundColor(wpForeColor);
    	findViewById(R.id.wpe_wp_fore_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The dialog opens on the current color; only onOk changes the field and the
            	// swatch, and onCancel leaves both as they were.
            	AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(wpEdit.this, wpForeColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
					@Override
					public void onOk(AmbilWarnaDialog2 dialog, int color) {
						wpForeColor = color;
						wpfc.setBackgroundColor(wpForeColor);
					}
					@Override
					public void onCancel(AmbilWarnaDialog2 dialog) {
					}
                });
                dialog.show();
            }
        });

    	wpbc = (ImageView)findViewById(R.id.wpe_wp_back_color2);
    	wpbc.setBackgroundColor(wpBackColor);
    	findViewById(R.id.wpe_wp_back_color).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same pattern as the fore color, applied to the back color.
                AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(wpEdit.this, wpBackColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
					@Override
					public void onOk(AmbilWarnaDialog2 dialog, int color) {
						wpBackColor = color;
						wpbc.setBackgroundColor(wpBackColor);
					}
					@Override
					public void onCancel(AmbilWarnaDialog2 dialog) {
					}
                });
                dialog.show();
            }
        }); 

		rb_formatutm = (RadioButton) findViewById(R.id.wpe_radio_utm);
		rb_formatutm.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				// Switching to UTM only changes visibility; the UTM text was set on create and is
				// not recomputed.
				et_utm.setVisibility(View.VISIBLE);
				et2.setVisibility(View.GONE);
				et3.setVisibility(View.GONE);
				ctv3.setVisibility(View.GONE);
				ctv4.setVisibility(View.GONE);
				ctv6.setVisibility(View.VISIBLE);
				// These handlers use format codes 0 UTM, 1 degrees-minutes-seconds, 2
				// degrees-minutes and 3 decimal degrees. Each choice is saved through MySettings
				// at once, so it persists even if the user then cancels.
				Global.wpEditPosFormat = 0;
				MySettings.SaveCurrentState();
			}
		});
		
		rb_formatDMS = (RadioButton) findViewById(R.id.wpe_radio_degminsec);
		rb_formatDMS.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				et_utm.setVisibility(View.GONE);
				et2.setVisibility(View.VISIBLE);
				et3.setVisibility(View.VISIBLE);
				ctv3.setVisibility(View.VISIBLE);
				ctv4.setVisibility(View.VISIBLE);
				ctv6.setVisibility(View.GONE);
				Global.wpEditPosFormat = 1;
				MySettings.SaveCurrentState();
				// The text is rebuilt from lat/lon, not from what was typed, so unsaved edits in
				// the two fields are replaced.
				sLat = Global.LatLon2DegMinSec(lat);
				sLon = Global.LatLon2DegMinSec(lon);
				et2.setText(sLat);
				et3.setText(sLon);
			}
		});

		rb_formatDM = (RadioButton) findViewById(R.id.wpe_radio_degmin);
		rb_formatDM.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				et_utm.setVisibility(View.GONE);
				et2.setVisibility(View.VISIBLE);
				et3.setVisibility(View.VISIBLE);
				ctv3.setVisibility(View.VISIBLE);
				ctv4.setVisibility(View.VISIBLE);
				ctv6.setVisibility(View.GONE);
				Global.wpEditPosFormat = 2;
				MySettings.SaveCurrentState();
				sLat = Global.LatLon2DegMin(lat);
				sLon = Global.LatLon2DegMin(lon);
				et2.setText(sLat);
				et3.setText(sLon);
			}
		});

		rb_formatDeg = (RadioButton) findViewById(R.id.wpe_radio_deg);
		rb_formatDeg.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				et_utm.setVisibility(View.GONE);
				et2.setVisibility(View.VISIBLE);
				et3.setVisibility(View.VISIBLE);
				ctv3.setVisibility(View.VISIBLE);
				ctv4.setVisibility(View.VISIBLE);
				ctv6.setVisibility(View.GONE);
				Global.wpEditPosFormat = 3;
				MySettings.SaveCurrentState();
				sLat = Global.LatLon2Deg(lat);
				sLon = Global.LatLon2Deg(lon);
				et2.setText(sLat);
				et3.setText(sLon);
			}
		});
		

		// Restores the saved format: code 0 shows only the UTM field, any positive code shows the
		// two coordinate fields, and codes 1 to 3 also check a radio button and set the text.
		// toggle() does not fire the click listeners, so visibility is set here as well. A code
		// such as 4 shows the coordinate fields with the default degree-minute text and checks no
		// button.
		if(Global.wpEditPosFormat == 0)
		{
			rb_formatutm.toggle();
			et_utm.setVisibility(View.VISIBLE);
			et2.setVisibility(View.GONE);
			et3.setVisibility(View.GONE);
			ctv3.setVisibility(View.GONE);
			ctv4.setVisibility(View.GONE);
			ctv6.setVisibility(View.VISIBLE);
		}
		
		if(Global.wpEditPosFormat > 0)
		{
			et_utm.setVisibility(View.GONE);
			et2.setVisibility(View.VISIBLE);
			et3.setVisibility(View.VISIBLE);
			ctv3.setVisibility(View.VISIBLE);
			ctv4.setVisibility(View.VISIBLE);
			ctv6.setVisibility(View.GONE);
		}
		
		if(Global.wpEditPosFormat == 1)
		{
			rb_formatDMS.toggle();
			sLat = Global.LatLon2DegMinSec(lat);
			sLon = Global.LatLon2DegMinSec(lon);
			et2.setText(sLat);
			et3.setText(sLon);
		}
		
		if(Global.wpEditPosFormat == 2)
		{
			rb_formatDM.toggle();
			sLat = Global.LatLon2DegMin(lat);
			sLon = Global.LatLon2DegMin(lon);
			et2.setText(sLat);
			et3.setText(sLon);
		}
		
		if(Global.wpEditPosFormat == 3)
		{
			rb_formatDeg.toggle();
			sLat = Global.LatLon2Deg(lat);
			sLon = Global.LatLon2Deg(lon);
			et2.setText(sLat);
			et3.setText(sLon);
		}
		
		
    	et_proximity_file = (EditText)findViewById(R.id.wpe_proximity_file);
    	et_proximity_file.setText(cLib.wpGetProximityFile(wpe_wpindex));
    	
    	Button button72 = (Button)findViewById(R.id.wpe_button_proximity_file);
		button72.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				// The static FileType is assigned before the start call, and the picked name comes
				// back through onActivityResult.
				Intent i186 = new Intent(Global.MapView.getContext(),AndroidFileBrowser.class);
				AndroidFileBrowser.FileType = 11;
				startActivityForResult(i186, 1);
		   }
		});

		tv1 = (TextView)findViewById(R.id.wpe_loops2);

		LoopTime = cLib.wpGetProximityTime(wpe_wpindex);
		tv1.setText(Global.int2str(LoopTime));
		
		findViewById(R.id.wpe_loops3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Example: at 1000, + keeps 1000; at 0, - keeps 0.
            	LoopTime = LoopTime + 1;
            	if (LoopTime > 1000) LoopTime = 1000;
        		tv1.setText(Global.int2str(LoopTime));
            }
        });

		findViewById(R.id.wpe_loops4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	LoopTime = LoopTime - 1;
            	if (LoopTime < 0) LoopTime = 0;
        		tv1.setText(Global.int2str(LoopTime));
            }
        });
        
    	Button button2 = (Button) findViewById(R.id.wpe_save);
		button2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				Toast.makeText(wpEdit.this, rs.rs("Saved"), Toast.LENGTH_LONG).show();

				// Both start at -777, the value the check below treats as invalid, so a negative
				// format code matches neither branch and ends as invalid.
				double latA = -777;
				double lonA = -777;
				
				String s1 = et1.getText().toString();
				cLib.wpSetWaypointName(wpe_wpindex, s1);

				s1 = et_desc.getText().toString();
				cLib.wpSetWaypointDescription(wpe_wpindex, s1);

				// Name, description and loop count are written before the position is validated,
				// so they are stored even if the position is rejected.
				cLib.wpSetProximityTime(wpe_wpindex, LoopTime);
				
				double lat2;
				double lon2;
				// deg format
		    	if (Global.wpEditPosFormat > 0)
		    	{
		    		// In degree formats, both fields go through parseLatLon and are then converted
		    		// from the display datum back to the map datum.
		    		lat2 = Global.parseLatLon(et2.getText().toString());
		    		lon2 = Global.parseLatLon(et3.getText().toString());
		    		latA = cLib.latDatum2Map(lat2, lon2, cLib.GetDisplayDatum(1));
		    		lonA = cLib.lonDatum2Map(lat2, lon2, cLib.GetDisplayDatum(1));
		    	}
				// utm
		    	if (Global.wpEditPosFormat == 0)
		    	{
		    		s1 = et_utm.getText().toString();
		    		// In UTM format, the one string is parsed twice, selector 0 giving the
		    		// latitude and selector 1 the longitude, and both are then converted to the
		    		// map datum.
		    		lat2 = Global.parseUTM(s1,0);
		    		lon2 = Global.parseUTM(s1,1);
		    		latA = cLib.latDatum2Map(lat2, lon2, cLib.GetDisplayDatum(1));
		    		lonA = cLib.lonDatum2Map(lat2, lon2, cLib.GetDisplayDatum(1));
		    	}
		    	// The -777 test runs on the values after datum conversion. When it fails, the
		    	// stored position is left unchanged, but proximity, colors and proximity file are
		    	// still written below.
		    	if (latA == -777 || lonA == -777)
		    	{
		    		Toast.makeText(wpEdit.this, rs.rs("Invalid Position format"), Toast.LENGTH_LONG).show();
		    	}
		    	else
		    	{
		    		cLib.wpSetWaypointLatLon(wpe_wpindex, latA, lonA);
		    	}

				s1 = et_proximity.getText().toString();
				cLib.wpSetWaypointProximity(wpe_wpindex, Global.str2int(s1));
		    	
		    	cLib.wpSetForeColor(wpe_wpindex, wpForeColor);
		    	cLib.wpSetBackColor(wpe_wpindex, wpBackColor);
		    	
		    	s1 = et_proximity_file.getText().toString();
		    	cLib.wpSetProximityFile(wpe_wpindex, s1);

		    	// Result 1 signals a save and returns the index and list position received in the
		    	// extras.
		    	Bundle bundle = new Bundle();
				bundle.putInt("0", wpe_wpindex );
				bundle.putInt("1", wpe_listposition );
				
		    	Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				wpEdit.this.setResult(1,mIntent);
				wpEdit.this.finish();
		  }
		});

		Button button3 = (Button) findViewById(R.id.wpe_cancel);
		button3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
		    	Bundle bundle = new Bundle();
				bundle.putInt("0", wpe_wpindex );
				bundle.putInt("1", wpe_listposition );
				
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				// Result 0 signals a cancel; color and loop changes made on screen are dropped.
				wpEdit.this.setResult(0,mIntent);
				wpEdit.this.finish();
		  }
		});
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any requestCode and resultCode, and copies the static AndroidFileBrowser.gfn
		// into the proximity file field rather than anything in data.
		et_proximity_file.setText(AndroidFileBrowser.gfn);
	}

 	
}
