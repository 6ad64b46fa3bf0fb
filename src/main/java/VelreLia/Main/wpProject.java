package VelreLia.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class wpProject extends Activity {
	String s1;
	EditText et1, et2, et3; // dest name, bearing, distance
	RadioGroup brg, drg;
	Time time;
	int wpe_wpindex = -1;
	int wpe_listposition = -1;

	/**
	 * Floored remainder helper used to wrap longitude. For y >= 0, y=7, x=2pi gives about 0.717;
	 * for y < 0, y=-0.5, x=2pi gives about 5.78. The only caller passes lon1 - dlon + pi.
	 */
	double mod2(double y, double x) {
		double result;
		if(y>=0.0)
			result=y-((long) (y/x))*x;
		else
			result=((long) (-y/x))*x+y+x;
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wpproject);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			wpe_wpindex = extras.getInt("0");
			wpe_listposition = extras.getInt("1");
		}

		setTitle(rs.rs((String) getTitle()));

		TextView ctv1 = (TextView) findViewById(R.id.wpp_label_fromwp);
		ctv1.setText(rs.rs((String) ctv1.getText()));
		TextView ctv5= (TextView) findViewById(R.id.wpp_fromname);
		ctv5.setText(cLib.wpGetName(wpe_wpindex));
		TextView ctv2 = (TextView) findViewById(R.id.wpp_label_towp);
		ctv2.setText(rs.rs((String) ctv2.getText()));
		TextView ctv3 = (TextView) findViewById(R.id.wpp_label_bearing);
		ctv3.setText(rs.rs((String) ctv3.getText()));
		TextView ctv4 = (TextView) findViewById(R.id.wpp_label_distance);
		ctv4.setText(rs.rs((String) ctv4.getText()));

		et1 = (EditText) findViewById(R.id.wpp_toname);
		et2 = (EditText) findViewById(R.id.wpp_bearing);
		et3 = (EditText) findViewById(R.id.wpp_distance);

		brg = (RadioGroup) findViewById(R.id.wpp_radio_bearingunit);
		drg = (RadioGroup) findViewById(R.id.wpp_radio_distanceunit);

		Button tb1 = (Button) findViewById(R.id.wpp_project);
		tb1.setText(rs.rs((String) tb1.getText()));
		Button tb2 = (Button) findViewById(R.id.wpp_cancel);
		tb2.setText(rs.rs((String) tb2.getText()));

		tb1.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View vv) {
					s1 = et1.getText().toString();    // we check that we have a waypoint name
					if (s1.length() == 0) {
						Toast.makeText(wpProject.this,
							rs.rs("Waypoint Name must be entered."),
							Toast.LENGTH_LONG).show();
						return;
					}
					String Name = s1;

					s1 = et2.getText().toString();    // we check that we have a bearing
					if (s1.length() == 0) {
						Toast.makeText(wpProject.this,
							rs.rs("Bearing must be entered."),
							Toast.LENGTH_LONG).show();
						return;
					}
					Double bearing = Global.Value(s1);

					s1 = et3.getText().toString();    // we check that we have a distance
					if (s1.length() == 0) {
						Toast.makeText(wpProject.this,
							rs.rs("Distance must be entered."),
							Toast.LENGTH_LONG).show();
						return;
					}
					Double distance = Global.Value(s1);

					double lat = cLib.wpGetLat(wpe_wpindex);
					double lon = cLib.wpGetLon(wpe_wpindex);

					int brgId = brg.indexOfChild(findViewById(brg.getCheckedRadioButtonId()));
					// Index 1 in the bearing unit group means the entered bearing is magnetic. It
					// is shifted by the declination for today's UTC date at the start waypoint. A
					// value of -777.0 from getMagVar means no variation is available, and the
					// bearing is then used unchanged.
					if (brgId==1) { // magnetic
						time = new Time("gmt");
					    time.setToNow();
						double d1 = cLib.getMagVar(time.year,time.month+1,time.monthDay,lat,lon);
						if (d1!=-777.0) {
							bearing = bearing+d1;
							if (bearing<0.0)
								bearing=360.0+bearing; // allow for declination making bearing negative
							if (bearing>=360.0)
								bearing=bearing-360.0; // keep bearing below 360

						}
					}

					// Every distance unit is normalised to nautical miles, chosen by child index
					// in the radio group. Reordering the radio buttons in the layout would
					// silently change the unit conversion. If no button is checked, the index is
					// -1 and the value is used as-is.
					int drgId = drg.indexOfChild(findViewById(drg.getCheckedRadioButtonId()));
					if (drgId==0)	//  convert from m to nm
						distance = distance * 0.000539956803;
					if (drgId==1)	//  convert from km to nm
						distance = distance * 0.539956803;
					if (drgId==2)	//  convert from feet to nm
						distance = distance*0.000164579;
					if (drgId==3)		// mi chosen
						distance = distance * 0.868976;
					if (drgId==4)	// user has selected nm
						distance = distance*1.0;

					double pi=3.14159265358;
					double RAD2DEG = 57.29577951308232;
					// project a position from the start lat lon, distance (nm) and bearing (degrees)
					distance = distance * pi / 10800.0;
					// Positions are carried in radians from here to the final conversion back to
					// degrees. The longitude sign is flipped, so the spherical formulas work with
					// west-positive longitude and the result is flipped back at the end.
					double lat1 = lat / RAD2DEG;
					double lon1 = -lon / RAD2DEG;
					double tc = bearing / RAD2DEG;
					// set up geodesy
					Double f = 0.9966471893352525;
					// The latitude is converted to a reduced latitude, tan(u) = tan(lat)·f²,
					// before the spherical projection. The same factor is divided out again
					// afterwards, so changing f on one side only would shift every projected
					// latitude.
					lat1 = Math.atan(Math.tan(lat1) * f * f);
					// ----   projected position   ----
					lat = Math.asin(Math.sin(lat1) * Math.cos(distance)
						+ Math.cos(lat1) * Math.sin(distance) * Math.cos(tc));
					Double dlon = Math.atan2(Math.sin(tc) * Math.sin(distance) * Math.cos(lat1),
						Math.cos(distance) - Math.sin(lat1) * Math.sin(lat));
					// This wraps the longitude into the range -pi to pi. For example, lon1 - dlon
					// = 3.5 rad becomes 3.5 - 2pi = -2.78 rad.
					lon = mod2(lon1 - dlon + pi, 2 * pi) - pi;
					// convert from radian to degrees
					lat = Math.atan(Math.tan(lat) / f / f) * RAD2DEG;
					lon = -lon * RAD2DEG;

					// The new waypoint's index j is returned to the caller even when it is -1. In
					// that case the name is not set.
					int j = wpUnit.createWaypoint2(lat, lon, -777.0, "");
					if (j > -1) cLib.wpSetWaypointName(j, Name);
					Toast.makeText(wpProject.this,rs.rs("Waypoint Projected"),Toast.LENGTH_LONG).show();

					Bundle bundle = new Bundle();
					bundle.putInt("0", j);
					bundle.putInt("1", wpe_listposition);
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					// Result code 1 makes wpList insert the new entry just below the source row.
					// Extra "1" carries the list position passed in at launch.
					setResult(1, mIntent); // code = 1 return OK
					finish();

				}
			}
		);

		final Button button3 = (Button) findViewById(R.id.wpp_cancel);
		button3.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View vv) {
					Bundle bundle = new Bundle();
					bundle.putInt("0", wpe_wpindex);
					bundle.putInt("1", wpe_listposition);
					Intent mIntent = new Intent();
					mIntent.putExtras(bundle);
					// The cancel result code 0 is ignored by wpList. It still returns the original
					// index and position.
					setResult(0, mIntent); // code = 0 return from cancel
					finish();
				}
			}
		);

	}
}
