/*
 * Edits the waypoint drawing settings held in Global: the default colour through an
 * AmbilWarnaDialog2 picker, the waypoint and waypoint-name sizes through plus and minus buttons,
 * and four show or check flags through checkboxes. Each control is filled from its current Global
 * value in onCreate, and its listener writes changes straight back. onStop and onDestroy persist
 * the changes through MySettings.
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

public class cfg_wp extends Activity {
	
    Context this2;
    String color="255,255,000,000";
    
    /**
     * iv1 is the colour swatch next to the colour button; it must be a field so the picker
     * callback can repaint it.
     */
    ImageView iv1 = null;
    ImageView iv2 = null;
    ImageView iv3 = null;
    ImageView iv4 = null;

    /**
     * tv1 and tv2 show the two sizes and are fields so the button listeners can refresh them after
     * each change.
     */
    TextView tv1 = null;
    TextView tv2 = null;
    TextView tv3 = null;
    TextView tv4 = null;

	/**
	 * Saves in both onStop and onDestroy so edits reach storage whenever the screen leaves the
	 * foreground.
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
		setContentView(R.layout.cfg_wp);
		
		
		// translations
		setTitle(rs.rs((String)getTitle()));
	    // Layout texts serve as rs.rs keys and are replaced with the translated result.
	    Button tb1 = (Button)findViewById(R.id.cfg_wp_color); tb1.setText(rs.rs((String)tb1.getText()));
	    TextView ctv1 = (TextView)findViewById(R.id.cfg_wp_size); ctv1.setText(rs.rs((String)ctv1.getText()));
	    TextView ctv2 = (TextView)findViewById(R.id.cfg_wpname_size); ctv2.setText(rs.rs((String)ctv2.getText()));
	    CheckBox tc1 = (CheckBox)findViewById(R.id.cfg_show_wp_name); tc1.setText(rs.rs((String)tc1.getText()));
	    CheckBox tc2 = (CheckBox)findViewById(R.id.cfg_show_wp_desc); tc2.setText(rs.rs((String)tc2.getText()));
	    CheckBox tc3 = (CheckBox)findViewById(R.id.cfg_show_wp_proximity); tc3.setText(rs.rs((String)tc3.getText()));
	    CheckBox tc4 = (CheckBox)findViewById(R.id.cfg_check_wp_proximity); tc4.setText(rs.rs((String)tc4.getText()));
	    
		
		// WP COLOR
		iv1 = (ImageView)findViewById(R.id.cfg_wp_color2);
		iv1.setBackgroundColor(Global.DefaultWpColor);
	    
		findViewById(R.id.cfg_wp_color).setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
	        // The picker opens on the current default colour. onOk stores the chosen colour and
	        // repaints the swatch, while onCancel leaves both unchanged.
	        AmbilWarnaDialog2 dialog = new AmbilWarnaDialog2(cfg_wp.this, Global.DefaultWpColor, new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
 	            @Override
				public void onCancel(AmbilWarnaDialog2 dialog) {
	            }
 	            @Override
	            public void onOk(AmbilWarnaDialog2 dialog, int color) {  
	            	Global.DefaultWpColor=color;
	            	iv1.setBackgroundColor(Global.DefaultWpColor);
	            }
 	        });
	        dialog.show();
	    }
	    });

	    
	    
	    // WAYPOINT SIZE
	    tv1=(TextView)findViewById(R.id.cfg_wp_size2);
		tv1.setText(Global.int2str(Global.WpSize));
	    
		findViewById(R.id.cfg_wp_size3).setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			// Raises the size by one and clamps it to at most 100, so a click at 100 keeps 100. A
			// stored value above 100 drops to 100 on the first click.
			Global.WpSize=Global.WpSize+1;
			if(Global.WpSize>100) Global.WpSize=100;
			tv1.setText(Global.int2str(Global.WpSize));
		}
		});

		findViewById(R.id.cfg_wp_size4).setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			// Lowers the size by one with a floor of 3, so a click at 3 leaves it at 3.
			Global.WpSize=Global.WpSize-1;
			if(Global.WpSize<3) Global.WpSize=3;
			tv1.setText(Global.int2str(Global.WpSize));
		}
		});
		
		// WAYPOINT NAME SIZE
	    tv2=(TextView)findViewById(R.id.cfg_wpname_size2);
		tv2.setText(Global.int2str(Global.WpNameSize));
		
		findViewById(R.id.cfg_wpname_size3).setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			// The same 3 to 100 range as the waypoint size applies to WpNameSize.
			Global.WpNameSize=Global.WpNameSize+1;
			if(Global.WpNameSize>100) Global.WpNameSize=100;
			tv2.setText(Global.int2str(Global.WpNameSize));
		}
		});

		findViewById(R.id.cfg_wpname_size4).setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {
			Global.WpNameSize=Global.WpNameSize-1;
			if(Global.WpNameSize<3) Global.WpNameSize=3;
			tv2.setText(Global.int2str(Global.WpNameSize));
		}
		});
		
		
	    // SHOW WAYPOINT NAMES
	    CheckBox bShowWpNames = (CheckBox) findViewById(R.id.cfg_show_wp_name);
	    // Each checkbox is toggled to match its Global flag before the click listener is attached.
	    // The listener then copies isChecked into the flag on each click.
	    if(Global.ShowWpNames) bShowWpNames.toggle();
	    bShowWpNames.setOnClickListener(new CheckBox.OnClickListener() {
	    public void onClick(View v) {
	    	  if(((CheckBox)v).isChecked()) 
	    	  {
	    		Global.ShowWpNames=true;
	    	  }else{
	    		Global.ShowWpNames=false;
	    	  }
	    	}
	     });
	    
	    // SHOW WAYPOINT DESCRIPTIONS
	    CheckBox bShowWpDesc = (CheckBox) findViewById(R.id.cfg_show_wp_desc);
	    if(Global.ShowWpDesc) bShowWpDesc.toggle();
	    bShowWpDesc.setOnClickListener(new CheckBox.OnClickListener() {
	    public void onClick(View v) {
	    	  if(((CheckBox)v).isChecked()) 
	    	  {
	    		Global.ShowWpDesc=true;
	    	  }else{
	    		Global.ShowWpDesc=false;
	    	  }
	    	}
	     });
	    
	    
	    // SHOW WAYPOINT PROXIMITY CIRCLE
	    CheckBox bShowWpProximity = (CheckBox) findViewById(R.id.cfg_show_wp_proximity);
	    if(Global.ShowWpProximity) bShowWpProximity.toggle();
	    bShowWpProximity.setOnClickListener(new CheckBox.OnClickListener() {
	    public void onClick(View v) {
	    	  if(((CheckBox)v).isChecked()) 
	    	  {
	    		Global.ShowWpProximity=true;
	    	  }else{
	    		Global.ShowWpProximity=false;
	    	  }
	    	}
	     });

	    // CHECK FOR WAYPOINT PROXIMITY
	    CheckBox bCheckWpProximity = (CheckBox) findViewById(R.id.cfg_check_wp_proximity);
	    // CheckWpProximity is stored the same way as the display flags; this screen only sets it.
	    if(Global.CheckWpProximity) bCheckWpProximity.toggle();
	    bCheckWpProximity.setOnClickListener(new CheckBox.OnClickListener() {
	    public void onClick(View v) {
	    	  if(((CheckBox)v).isChecked()) 
	    	  {
	    		Global.CheckWpProximity=true;
	    	  }else{
	    		Global.CheckWpProximity=false;
	    	  }
	    	}
	     });
	    
	    
	    


	}
}
