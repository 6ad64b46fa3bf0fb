/*
 * Lets the user edit map display settings held in static fields of Global: pointer colour and
 * size, the detailed-map flag, the projected line, and range rings (shown, count, interval, width,
 * colour). onCreate loads each control from its Global field and attaches a listener that writes
 * any change straight back to that field. Nothing is buffered in the activity. onStop and
 * onDestroy call MySettings to persist the configuration and current state. Each label and the
 * title are replaced with the result of passing their layout text through rs.rs.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class cfg_mm  extends Activity {

	
	/**
	 * Kept as fields rather than locals so the anonymous listeners can update these swatches and
	 * value labels after onCreate has returned.
	 */
	ImageView iv1 = null;
	ImageView iv2 = null;
	ImageView ivrr1 = null;
	TextView tv1 = null;
	TextView tv1rr = null;
	TextView tv2rr = null;
	TextView tv3rr = null;
	/**
	 * Spinner entries for the pointer size, one per selectable index.
	 */
	private String[] array_spinner2;
	
	// stop
	@Override
	public void onStop() {
		super.onStop();
		// The listeners have already written every edit into Global, so saving here persists
		// whatever was changed on this screen; onDestroy repeats the same two saves.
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
		// Every view ID looked up below must exist in this layout.
		setContentView(R.layout.cfg_mm);
	    
	    // If anything in this block throws, the exception is printed and onCreate carries on with
	    // the projected-line controls, so the controls after the failing step in this block get no
	    // listener.
	    try {
	    	
	    	// Each label's layout text is cast to String and replaced with what rs.rs returns for
	    	// it.
	    	setTitle(rs.rs((String) getTitle()));
	    	Button cb1 = (Button)findViewById(R.id.cfg_pointercolor); cb1.setText(rs.rs((String) cb1.getText())); 
	    	
	    	TextView ctv1 = (TextView)findViewById(R.id.cfg_pointersize); ctv1.setText(rs.rs((String) ctv1.getText())); 
	    	
	    	CheckBox tc1 = (CheckBox) findViewById(R.id.detailed_map); tc1.setText(rs.rs((String) tc1.getText()));
	    	
	    	CheckBox tc2 = (CheckBox) findViewById(R.id.cfg_showprojline); tc2.setText(rs.rs((String) tc2.getText()));
	    	TextView ctv2 = (TextView)findViewById(R.id.cfg_projlinewidth); ctv2.setText(rs.rs((String) ctv2.getText())); 
	    	Button cb2 = (Button)findViewById(R.id.cfg_projlinecolor); cb2.setText(rs.rs((String) cb2.getText()));
	    	
	    	CheckBox tc3 = (CheckBox) findViewById(R.id.cfg_rr_show); 		tc3.setText(rs.rs((String) tc3.getText()));
	    	TextView ctv3 = (TextView)findViewById(R.id.cfg_rr_number); 	ctv3.setText(rs.rs((String) ctv3.getText())); 
	    	TextView ctv4 = (TextView)findViewById(R.id.cfg_rr_interval); 	ctv4.setText(rs.rs((String) ctv4.getText())); 
	    	TextView ctv5 = (TextView)findViewById(R.id.cfg_rr_linewidth); 	ctv5.setText(rs.rs((String) ctv5.getText())); 
	    	Button cb3 = (Button)findViewById(R.id.cfg_rr_color); 			cb3.setText(rs.rs((String) cb3.getText()));
	    	
	    	iv2 = (ImageView)findViewById(R.id.cfg_pointercolor2);
			// The swatch shows the stored colour before any dialog is opened.
			iv2.setBackgroundColor(Global.mmPointerColor);

			findViewById(R.id.cfg_pointercolor).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				// The dialog starts from the current colour; only onOk changes Global and the
				// swatch, and cancelling leaves both untouched.
				AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_mm.this, Global.mmPointerColor,
						new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
					@Override
					public void onCancel(AmbilWarnaDialog2 dialog) {
					}
					@Override
					public void onOk(AmbilWarnaDialog2 dialog, int color) {
						Global.mmPointerColor = color;
						iv2.setBackgroundColor(Global.mmPointerColor);
					}
				});
				dialog.show();
				}
			});

			//size
			array_spinner2=new String[30];
			// Entry i reads "Size i+1", so the selected index is one less than the number shown.
			array_spinner2[0]="Size 1";
			array_spinner2[1]="Size 2";
			array_spinner2[2]="Size 3";
			array_spinner2[3]="Size 4";
			array_spinner2[4]="Size 5";
			array_spinner2[5]="Size 6"; 
			array_spinner2[6]="Size 7"; 
			array_spinner2[7]="Size 8"; 
			array_spinner2[8]="Size 9"; 
			array_spinner2[9]="Size 10"; 	
			array_spinner2[10]="Size 11";
			array_spinner2[11]="Size 12";
			array_spinner2[12]="Size 13";
			array_spinner2[13]="Size 14";
			array_spinner2[14]="Size 15";
			array_spinner2[15]="Size 16"; 
			array_spinner2[16]="Size 17"; 
			array_spinner2[17]="Size 18"; 
			array_spinner2[18]="Size 19"; 
			array_spinner2[19]="Size 20"; 
			array_spinner2[20]="Size 21";
			array_spinner2[21]="Size 22";
			array_spinner2[22]="Size 23";
			array_spinner2[23]="Size 24";
			array_spinner2[24]="Size 25";
			array_spinner2[25]="Size 26"; 
			array_spinner2[26]="Size 27"; 
			array_spinner2[27]="Size 28"; 
			array_spinner2[28]="Size 29"; 
			array_spinner2[29]="Size 30"; 
			final Spinner pointer_size = (Spinner) findViewById(R.id.Spinner_pointer_size);
			ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,R.layout.spinner_item, array_spinner2);
			pointer_size.setAdapter(adapter1); 
			// The stored size is used directly as a zero-based index into the 30 entries, so it
			// must be between 0 and 29; for example, 4 selects "Size 5".
			pointer_size.setSelection(Global.mmPointerSize);
			  pointer_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				    @Override
				    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				    	// The zero-based position is stored, not the number in the label.
				    	Global.mmPointerSize = position;
				    }
				    @Override
				    public void onNothingSelected(AdapterView<?> parentView) {
				    }
				 });
			
			
			
			
			final CheckBox bDetailedMap = (CheckBox) findViewById(R.id.detailed_map);
			bDetailedMap.setText(rs.rs((String) bDetailedMap.getText()));

			// toggle inverts the box's current state rather than setting it, so when the flag is
			// false the box keeps the state the layout gives it.
			if (Global.AlwaysCheckMoreDetailedMap) {
			bDetailedMap.toggle();
			}
			bDetailedMap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			// The flag follows the box on each click, so no save step is needed here.
			if (cb.isChecked()){
				Global.AlwaysCheckMoreDetailedMap = true;
			} else {
				Global.AlwaysCheckMoreDetailedMap = false;
			}
			}
			});
	    } catch (Exception e) {
	    	e.printStackTrace();

	    }
	    
	    
	    CheckBox bShowProjectedLine = (CheckBox) findViewById(R.id.cfg_showprojline); bShowProjectedLine.setText(rs.rs((String) bShowProjectedLine.getText()));
		// Uses the same toggle-then-listener pattern as the detailed-map box, applied to the
		// projected-line flag.
		if (Global.mmShowProjectedLine) {bShowProjectedLine.toggle();}
		bShowProjectedLine.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {CheckBox cb = (CheckBox) v; if (cb.isChecked()) {Global.mmShowProjectedLine = true;} else {Global.mmShowProjectedLine = false;}}});
	    
		tv1 = (TextView)findViewById(R.id.cfg_projlinewidth2); tv1.setText(Global.int2str(Global.mmProjectedLineWidth));
		findViewById(R.id.cfg_projlinewidth3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width is kept within 1..50; for example, 50 incremented gives 51, which is
				// pulled back to 50.
				Global.mmProjectedLineWidth++; if (Global.mmProjectedLineWidth>50) {Global.mmProjectedLineWidth=50;};
				tv1.setText(Global.int2str(Global.mmProjectedLineWidth));
			}
		});
		findViewById(R.id.cfg_projlinewidth4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lower bound is 1, so the width never reaches 0.
				Global.mmProjectedLineWidth--; if (Global.mmProjectedLineWidth<1) {Global.mmProjectedLineWidth=1;};
				tv1.setText(Global.int2str(Global.mmProjectedLineWidth));
			}
		});
		
		iv1 = (ImageView)findViewById(R.id.cfg_projlinecolor2);
		iv1.setBackgroundColor(Global.mmProjectedLineColor);

		findViewById(R.id.cfg_projlinecolor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_mm.this, Global.mmProjectedLineColor,
					new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
				@Override
				public void onCancel(AmbilWarnaDialog2 dialog) {
				}
				@Override
				public void onOk(AmbilWarnaDialog2 dialog, int color) {
					Global.mmProjectedLineColor = color;
					iv1.setBackgroundColor(Global.mmProjectedLineColor);
				}
			});
			dialog.show();
			}
		});
		
			
			
			
			
		CheckBox bShowRangeRings = (CheckBox) findViewById(R.id.cfg_rr_show); 
		if (Global.DrawRangeRings) {
			bShowRangeRings.toggle();
			}
		bShowRangeRings.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {CheckBox cb = (CheckBox) v; if (cb.isChecked()) {Global.DrawRangeRings = true;} else {Global.DrawRangeRings = false;}}});
	    
		tv1rr = (TextView)findViewById(R.id.cfg_rr_number2); tv1rr.setText(Global.int2str(Global.RangeRingsNumber));
		findViewById(R.id.cfg_rr_number3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ring count uses the same 1..50 bounds as the line widths.
				Global.RangeRingsNumber++; if (Global.RangeRingsNumber>50) {Global.RangeRingsNumber=50;};
				tv1rr.setText(Global.int2str(Global.RangeRingsNumber));
			}
		});
		findViewById(R.id.cfg_rr_number4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.RangeRingsNumber--; if (Global.RangeRingsNumber<1) {Global.RangeRingsNumber=1;};
				tv1rr.setText(Global.int2str(Global.RangeRingsNumber));
			}
		});

		tv2rr = (TextView)findViewById(R.id.cfg_rr_interval2); tv2rr.setText(Global.int2str(Global.RangeRingsInterval));
		findViewById(R.id.cfg_rr_interval3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The small step is 10 units; the label is refreshed from Global after each
				// change.
				Global.RangeRingsInterval+=10; 
				tv2rr.setText(Global.int2str(Global.RangeRingsInterval));
			}
		});
		findViewById(R.id.cfg_rr_interval4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decreases are floored at 0; for example, 5 minus 10 gives -5, which becomes 0.
				Global.RangeRingsInterval-=10; if (Global.RangeRingsInterval<0) {Global.RangeRingsInterval=0;};
				tv2rr.setText(Global.int2str(Global.RangeRingsInterval));
			}
		});
		findViewById(R.id.cfg_rr_interval5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The large step is 100 units.
				Global.RangeRingsInterval+=100; 
				tv2rr.setText(Global.int2str(Global.RangeRingsInterval));
			}
		});
		findViewById(R.id.cfg_rr_interval6).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, 40 minus 100 gives -60, which is clamped to 0.
				Global.RangeRingsInterval-=100; if (Global.RangeRingsInterval<0) {Global.RangeRingsInterval=0;};
				tv2rr.setText(Global.int2str(Global.RangeRingsInterval));
			}
		});

		tv3rr = (TextView)findViewById(R.id.cfg_rr_linewidth2); tv3rr.setText(Global.int2str(Global.RangeRingsWidth));
		findViewById(R.id.cfg_rr_linewidth3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ring line width follows the same 1..50 clamp as the projected line.
				Global.RangeRingsWidth++; if (Global.RangeRingsWidth>50) {Global.RangeRingsWidth=50;};
				tv3rr.setText(Global.int2str(Global.RangeRingsWidth));
			}
		});
		findViewById(R.id.cfg_rr_linewidth4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.RangeRingsWidth--; if (Global.RangeRingsWidth<1) {Global.RangeRingsWidth=1;};
				tv3rr.setText(Global.int2str(Global.RangeRingsWidth));
			}
		});
		
		
		ivrr1 = (ImageView)findViewById(R.id.cfg_rr_color2);
		ivrr1.setBackgroundColor(Global.RangeRingsColor);
		findViewById(R.id.cfg_rr_color).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_mm.this, Global.RangeRingsColor,
					new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
				@Override
				public void onCancel(AmbilWarnaDialog2 dialog) {
				}
				@Override
				public void onOk(AmbilWarnaDialog2 dialog, int color) {
					// Only a confirmed colour reaches Global; the swatch is then repainted from
					// the stored value.
					Global.RangeRingsColor = color;
					ivrr1.setBackgroundColor(Global.RangeRingsColor);
				}
			});
			dialog.show();
			}
		});
		
	}

}
