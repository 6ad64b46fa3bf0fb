/*
 * Lets the user edit a route's name and one of its waypoints; extra "0" gives the waypoint index
 * and extra "1" its list position. On create the fields are filled from cLib, with latitude and
 * longitude shown as signed whole degrees followed by decimal minutes. Save writes the names back,
 * stores the position only when both coordinates parse, opens rt2Save and returns result 1. Cancel
 * returns 0 without writing. Both buttons send the two incoming numbers back to the caller.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class rt2WpEdit extends Activity
{
    EditText et1;
    EditText et1n;
    EditText et2;
    EditText et3;

    /**
     * These stay -1 when the activity starts with no extras; if extras exist but a key is missing,
     * Bundle.getInt gives 0.
     */
    int g_wnum = -1;
    int g_position = -1;

    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.rt2wpedit);
        
		Bundle extras = getIntent().getExtras();
		if(extras !=null)
		{
			g_wnum = extras.getInt("0");
			g_position = extras.getInt("1");
		}
		
        setTitle(rs.rs((String) getTitle()));
        TextView ctv1 = (TextView)findViewById(R.id.rt2_name_label);
        ctv1.setText(rs.rs((String) ctv1.getText()));
        TextView ctv2 = (TextView)findViewById(R.id.rt2_wp_label);
        ctv2.setText(rs.rs((String) ctv2.getText()));
    	TextView ctv3 = (TextView)findViewById(R.id.rt2_wp_label_lat);
        ctv3.setText(rs.rs((String) ctv3.getText()));
        TextView ctv4 = (TextView)findViewById(R.id.rt2_wp_label_lon);
        ctv4.setText(rs.rs((String) ctv4.getText()));
        Button tb1 = (Button)findViewById(R.id.rt2_wp_save);
        tb1.setText(rs.rs((String) tb1.getText()));
        Button tb2 = (Button)findViewById(R.id.rt2_wp_cancel);
        tb2.setText(rs.rs((String) tb2.getText()));
        
        et1n = (EditText)findViewById(R.id.rt2_name);
		et1n.setText(cLib.rtGetRouteName()); 

		et1 = (EditText)findViewById(R.id.rt2_wp_name);
    	et1.setText(cLib.rtGetWpName(g_wnum));
    	
    	double lat = cLib.rtGetRouteWpLat(g_wnum);
    	double lon = cLib.rtGetRouteWpLon(g_wnum);
    	
		// English symbols make the minutes always use '.' as the decimal point, whatever the
		// device locale.
		DecimalFormat IntFormat = new DecimalFormat("00", new DecimalFormatSymbols(Locale.ENGLISH));
		DecimalFormat MinFormat = new DecimalFormat("00.0000", new DecimalFormatSymbols(Locale.ENGLISH));
		
		// Sign and magnitude are split so that floor works on the absolute value: lat -33.25 gives
		// sign -1, deg 33 and minutes 15, printed as "-33 15.0000".
		double sign = Math.signum(lat);
		double dlat = Math.abs(lat);
		int deg = (int) Math.floor(dlat);
		double minutes = (dlat - deg)*60;
		String sLat = IntFormat.format(deg * sign) + " " + MinFormat.format(minutes);
		
        sign = Math.signum(lon);
        double dlon = Math.abs(lon);
        deg = (int) Math.floor(dlon);
        minutes = (dlon - deg)*60;
		String sLon = IntFormat.format(deg * sign) + " " + MinFormat.format(minutes);

    	et2 = (EditText)findViewById(R.id.rt2_wp_lat);
    	et2.setText(sLat);

    	et3 = (EditText)findViewById(R.id.rt2_wp_lon);
    	et3.setText(sLon);

        Button button2 = (Button) findViewById(R.id.rt2_wp_save);
		button2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{
				// The route name is written back on every save, even when the position turns out
				// to be invalid.
				String s1 = et1n.getText().toString();
				cLib.rtSetRouteName(s1);

				s1 = et1.getText().toString();
				cLib.rtSetWaypointName(g_wnum, s1);

		    	double latA = Global.parseLatLon(et2.getText().toString());
		    	double lonA = Global.parseLatLon(et3.getText().toString());

		    	// A -777 from either parse counts as a failed parse, so the waypoint keeps its old
		    	// position, but the save still goes on below.
		    	if (latA == -777 || lonA == -777)
		    	{
		    		Global.MainViewMessage(rs.rs("Invalid Position format"));
		    	}
		    	else
		    	{
		    		cLib.rtSetWaypointLatLon(g_wnum, latA, lonA);
		    	}

		    	// rt2Save is started from the map view's context before this activity finishes and
		    	// returns its result.
		    	Intent irt3 = new Intent(Global.MapView.getContext(),rt2Save.class);
				Global.MapView.getContext().startActivity(irt3);
				
		    	Bundle bundle = new Bundle();
				bundle.putInt("0", g_wnum );
				bundle.putInt("1", g_position );
				
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
			
				// Result 1 marks a save, and the caller gets back the waypoint index and list
				// position it passed in.
				rt2WpEdit.this.setResult(1,mIntent);
				rt2WpEdit.this.finish();
		  }
		});

		Button button3 = (Button) findViewById(R.id.rt2_wp_cancel);
		button3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View vv)
			{

			   	Bundle bundle = new Bundle();
				bundle.putInt("0", g_wnum );
				bundle.putInt("1", g_position );
				
				Intent mIntent = new Intent();
				mIntent.putExtras(bundle);
				
				// Result 0 marks a cancel; nothing has been written to cLib.
				rt2WpEdit.this.setResult(0,mIntent);
				rt2WpEdit.this.finish();
		  }
		});
    }
}
