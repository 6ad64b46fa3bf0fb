/*
 * Lets the user choose position format, display datum, speed, distance, altitude and heading
 * units, and whether the map scale shows. Each choice goes straight into shared Global fields, or
 * through cLib for the datum. onCreate first translates the labels with rs.rs. It then fills each
 * control from the current setting and only afterwards attaches that control's listener, so
 * restoring the saved value does not write it back. Nothing is written to storage while the screen
 * is open; onStop and onDestroy both save the configuration and current state through MySettings.
 */
package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class cfg_units extends Activity {

	/**
	 * Radio buttons are kept as fields so onCreate can check the one that matches the stored unit
	 * code.
	 */
	private RadioButton speed_kph;
	private RadioButton speed_knots;
	private RadioButton speed_mph;
	private RadioButton distance_kilometers;
	private RadioButton distance_miles;
	private RadioButton distance_nautical_miles_meters;
	private RadioButton distance_nautical_miles_feet;
	
	private RadioButton altitude_meters;
	private RadioButton altitude_feet;
	
	private RadioButton heading_true;
	private RadioButton heading_magnetic;
	
	/**
	 * All four radio-group listeners share this field; each overwrites it with the button just
	 * checked and then reads that button's text.
	 */
	private RadioButton cButton;

	TextView scaletv2; 
	/**
	 * These are fields because the spinner listeners index into them by the selected position.
	 */
	private String [] array_spinner1;
	private String [] array_spinner2;
	
	
	/**
	 * Saving here as well as in onDestroy means the Global values set by the listeners reach
	 * storage even if the activity is stopped but never destroyed.
	 */
	public void onStop(){
	   super.onStop();
	   MySettings.SaveConfiguration();
	   MySettings.SaveCurrentState();
	}
	public void onDestroy(){
	   super.onDestroy();
	   MySettings.SaveConfiguration();
	   MySettings.SaveCurrentState();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfg_units);
		
		
		// translations
		setTitle(rs.rs((String)getTitle()));
	    // Each heading's layout text is the key passed to rs.rs, and the result replaces it.
	    TextView tv1 = (TextView)findViewById(R.id.units_pf); 
	    tv1.setText(rs.rs((String)tv1.getText()));
	    TextView tv6 = (TextView)findViewById(R.id.units_dd); 
	    tv6.setText(rs.rs((String)tv6.getText()));
	    
	    TextView tv2 = (TextView)findViewById(R.id.units_speed); 
	    tv2.setText(rs.rs((String)tv2.getText()));
	    
	    TextView tv3 = (TextView)findViewById(R.id.units_dist); 
	    tv3.setText(rs.rs((String)tv3.getText()));
	    
	    TextView tv4 = (TextView)findViewById(R.id.units_alt); 
	    tv4.setText(rs.rs((String)tv4.getText()));
	    
	    TextView tv5 = (TextView)findViewById(R.id.units_degrees); 
	    tv5.setText(rs.rs((String)tv5.getText()));
		
	 
	    // Position format
		array_spinner1=new String[Global.mmPositionFormatNumber];

		// Only the first mmPositionFormatNumber formats are copied, so spinner positions line up
		// with indices into Global.PositionFormats.
		for(int i=0;i<Global.mmPositionFormatNumber;i++)
		{
			array_spinner1[i]=Global.PositionFormats[i];
		}
	
	    Spinner position_format = (Spinner) findViewById(R.id.Spinner_position_format);
	    ArrayAdapter<CharSequence> positionAdapter = new ArrayAdapter(this, R.layout.spinner_item, array_spinner1);
	    position_format.setAdapter(positionAdapter);
	    ArrayAdapter<CharSequence> myAdap1 = (ArrayAdapter<CharSequence>) position_format.getAdapter();
	    // Selects the entry whose text equals the stored Position_Format string.
	    int spinnerPosition1 = myAdap1.getPosition(Global.Position_Format);
	    position_format.setSelection(spinnerPosition1);
		
	    position_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			  // Stores both the chosen text and its index. The index starts at 2 and keeps that
			  // value only if no entry of PositionFormats equals the text; picking position 0, for
			  // example, sets mmPositionFormat to 0 through the loop.
			  Global.Position_Format=array_spinner1[position];
			  Global.mmPositionFormat=2;
			  for(int i=0;i<Global.mmPositionFormatNumber;i++)
			  {
					if(Global.Position_Format.equals(Global.PositionFormats[i])) Global.mmPositionFormat=i;
			  }
			  
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}	
	    });
	    
	    
	    // DISPLAY DATUM
	 
	    // How many datums do we have ?
	    //
	    int dnum=0;
	    // Counts datum ids from 1 to 199 whose name is longer than one character. If only ids 1 to
	    // 5 return names, dnum is 5 and the spinner array gets 6 slots.
	    for(int i=1;i<200;i++)
	    {
	    	String s=cLib.GetDatumString(i);
	    	if(s.length()>1)
	    	{
	    		dnum++;
	    	}
	    }
	    // Create the string array
	    array_spinner2=new String[dnum+1];	
	    // always add this one
	    String hw=rs.rs("Datum of Loaded Map");
	    // Slot 0 is the loaded map's datum, so spinner position n stands for datum id n when n is
	    // 1 or more.
	    array_spinner2[0]=hw;
	    // Add the ones we have
	    for(int i=1;i<=dnum;i++)
	    {
	    	// Reads ids 1 through dnum again and stores each name in the slot with the same
	    	// number.
	    	String s=cLib.GetDatumString(i);
	    	if(s.length()>1)
	    	{
	    		array_spinner2[i]=s;
	    	}
	    }
	    
	    Spinner display_datum = (Spinner) findViewById(R.id.Spinner_display_datum);
	    ArrayAdapter<CharSequence> datumAdapter = new ArrayAdapter(this, R.layout.spinner_item, array_spinner2);
	    display_datum.setAdapter(datumAdapter);
		
	    // The spinner is restored from cLib's current display datum. Each selection passes its
	    // position straight to SetDisplayDatum, so position 0 selects the loaded map's datum.
	    int spinnerPosition2 = cLib.GetDisplayDatum(0);
	    display_datum.setSelection(spinnerPosition2);
		
	    display_datum.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				cLib.SetDisplayDatum(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}	
	    });

	    
	    
	    // SPEED UNITS
	    speed_kph = (RadioButton) findViewById(R.id.radio_kph);
	    speed_mph = (RadioButton) findViewById(R.id.radio_mph);
	    speed_knots = (RadioButton) findViewById(R.id.radio_knots);
	    
	    // toggle flips the check state. Calling it before the listener is set restores the saved
	    // unit without triggering a write. Codes: 0 kph, 1 mph, 2 knots.
	    if(Global.SpeedUnit==0) speed_kph.toggle();
	    if(Global.SpeedUnit==1) speed_mph.toggle();
	    if(Global.SpeedUnit==2) speed_knots.toggle();
	    
	    RadioGroup rdbGp1 = (RadioGroup)findViewById(R.id.rdbGp1);
	    rdbGp1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	           @Override
	           public void onCheckedChanged(RadioGroup group, int checkedId) {

	               cButton = (RadioButton) findViewById(checkedId);
	               
	               // The unit is chosen by the button's displayed text; text that matches none of
	               // the literals leaves SpeedUnit unchanged.
	               String s=(String) cButton.getText();
	               
				   if(s.equals("kph"))
				   {
					   Global.SpeedUnit=0;
				   }
				   if(s.equals("mph"))
				   {
					   Global.SpeedUnit=1;
				   }
				   if(s.equals("knots"))
				   {
					   Global.SpeedUnit=2;
				   }

	           }
	   
	       });
	    
	    
	    // DISTANCE UNITS
	    distance_kilometers = (RadioButton) findViewById(R.id.radio_kilometers);
	    distance_miles = (RadioButton) findViewById(R.id.radio_miles);
	    distance_nautical_miles_meters = (RadioButton) findViewById(R.id.radio_nm_meters);
	    distance_nautical_miles_feet = (RadioButton) findViewById(R.id.radio_nm_feet);
	    
	    // Distance codes are 0 kilometers / meters, 1 miles / feet, 2 nautical miles / meters and
	    // 3 nautical miles / feet, matched on the exact button text in the listener below.
	    if(Global.DistanceUnit==0) distance_kilometers.toggle();
	    if(Global.DistanceUnit==1) distance_miles.toggle();
	    if(Global.DistanceUnit==2) distance_nautical_miles_meters.toggle();
	    if(Global.DistanceUnit==3) distance_nautical_miles_feet.toggle();
	    RadioGroup rdbGp2 = (RadioGroup)findViewById(R.id.rdbGp2);
	    rdbGp2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	           @Override
	           public void onCheckedChanged(RadioGroup group, int checkedId) {

	               cButton = (RadioButton) findViewById(checkedId);
	               
	               String s=(String) cButton.getText();
				   
				   if(s.equals("kilometers / meters"))
				   {
					   Global.DistanceUnit=0;
				   }
				   if(s.equals("miles / feet"))
				   {
					   Global.DistanceUnit=1;
				   }
				   if(s.equals("nautical miles / meters"))
				   {
					   Global.DistanceUnit=2;
				   }
				   if(s.equals("nautical miles / feet"))
				   {
					   Global.DistanceUnit=3;
				   }

	           }
	   
	       });	    	    

	    
	    // ALTITUDE UNITS
	    altitude_meters = (RadioButton) findViewById(R.id.radio_alt_meters);
	    altitude_feet = (RadioButton) findViewById(R.id.radio_alt_feet);
	    
	    // Altitude codes are 0 meters and 1 feet, again matched on the exact button text.
	    if(Global.AltitudeUnit==0) altitude_meters.toggle();
	    if(Global.AltitudeUnit==1) altitude_feet.toggle();
	    RadioGroup rdbGp3 = (RadioGroup)findViewById(R.id.rdbGp3);
	    rdbGp3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	           @Override
	           public void onCheckedChanged(RadioGroup group, int checkedId) {

	               cButton = (RadioButton) findViewById(checkedId);
	               
	               String s=(String) cButton.getText();
				   
				   if(s.equals("meters"))
				   {
					   Global.AltitudeUnit=0;
				   }
				   if(s.equals("feet"))
				   {
					   Global.AltitudeUnit=1;
				   }
				   

	           }
	   
	       });	    	    

	    
	    // HEADING
	    heading_true = (RadioButton) findViewById(R.id.radio_heading_true);
	    heading_magnetic = (RadioButton) findViewById(R.id.radio_heading_magnetic);
	    
	    // Heading codes are 0 true and 1 magnetic.
	    if(Global.HeadingUnit==0) heading_true.toggle();
	    if(Global.HeadingUnit==1) heading_magnetic.toggle();
	    RadioGroup rdbGp4 = (RadioGroup)findViewById(R.id.rdbGp4);
	    rdbGp4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

	           @Override
	           public void onCheckedChanged(RadioGroup group, int checkedId) {

	               cButton = (RadioButton) findViewById(checkedId);
	               
	               String s=(String) cButton.getText();
				   
				   if(s.equals("true"))
				   {
					   Global.HeadingUnit=0;
				   }
				   if(s.equals("magnetic"))
				   {
					   Global.HeadingUnit=1;
				   }
				   

	           }
	   
	       });	    	    
	    
	    
	    
	    
	    
	    // SHOW SCALE ON MAP
	    CheckBox bShowScale = (CheckBox) findViewById(R.id.cfg_show_scale);
	    // The box is checked here only when scaleShow is true; the click listener then copies the
	    // checked state into Global.scaleShow on each user click.
	    if(Global.scaleShow) bShowScale.toggle();
	    bShowScale.setOnClickListener(new CheckBox.OnClickListener() {
	    public void onClick(View v) {
	    	  if(((CheckBox)v).isChecked()) 
	    	  {
	    		Global.scaleShow=true;
	    	  }else{
	    	    Global.scaleShow=false;
	    	  }
	    	}
	     });
	    
			
	}
}
