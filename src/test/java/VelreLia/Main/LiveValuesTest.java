package VelreLia.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.compat.Compatibility;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.widget.RadioButton;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static VelreLia.Main.PagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Fixes, satellites and the acceleration sensor in the boxes and gauges; GPS tracking; the resets. */
@RunWith(RobolectricTestRunner.class)
public class LiveValuesTest {
	LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	/**
	 * Fix times start now and each fix adds 10 s, so speeds and rates come from known steps.
	 */
	long time = System.currentTimeMillis();

	/** What box `code` of page `page` shows. */
	static String show(int page, int code) {
		return ParGetValue.GetBoxValue(box(page, code)).trim();
	}

	/**
	 * A fix at 27 S heading east (bearing 90), 10 s after the last one; idle runs the work it
	 * posts.
	 */
	void fix(double lon, float speed, double alt) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(-27);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setBearing(90);
		l.setAltitude(alt);
		l.setTime(time += 10000);
		shadowOf(lm).simulateLocation(l);
		App.idle();
	}

	/**
	 * One accelerometer reading with only z set, stamped with the current fix time.
	 */
	void accelerate(float z) {
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
						.setValues(new float[] { 0, 0, z }).setTimestamp(time).build());
	}

	/**
	 * Android's GPS status as a device gives it to this program (target SDK 22). Robolectric's SDK 35
	 * refuses the old GpsStatus API, so the block is lifted as for such a program, the status stored
	 * where Android keeps it, and the program's listener told of it.
	 */
	static void gpsStatus(GnssStatus st) throws Exception {
		Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
			public boolean isChangeEnabled(long id) {
				return id != 144027538L; // BLOCK_GPS_STATUS_USAGE, enabled after SDK 29
			}
		});
		// The status is stored in this private static, which the old GpsStatus API reads it from.
		Field f = Class.forName("android.location.LocationManager$GpsStatusTransport").getDeclaredField("sGnssStatus");
		f.setAccessible(true);
		f.set(null, st);
		// The program's listener is a static field of Main, so it is read with a null target.
		f = Main.class.getDeclaredField("gpsListener");
		f.setAccessible(true);
		((GpsStatus.Listener) f.get(null)).onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}

	/** Mean x of the gauge needle's pixels in box i, less the box's centre. */
	static double needle(int i) {
		Bitmap s = App.draw();
		Parameters.GetParameterOffset(i, 0, 0);
		int x0 = Parameters.scx(cLib.x(i)), y0 = Parameters.scy(cLib.y(i)), n = 0;
		double sx = 0;
		for (int y = y0; y < y0 + Parameters.scy(cLib.h(i)); y++)
			for (int x = x0; x < x0 + Parameters.scx(cLib.w(i)); x++) {
				int c = s.getPixel(x, y);
				// Counts clearly red pixels: red above 180, green and blue below 100.
				if ((c >> 16 & 255) > 180 && (c >> 8 & 255) < 100 && (c & 255) < 100) {
					sx += x;
					n++;
				}
			}
		// More than 20 pixels, so the mean does not rest on a few stray ones.
		assertTrue(n > 20);
		// Negative means the needle leans left of the box's middle.
		return sx / n - (x0 + Parameters.scx(cLib.w(i)) / 2.0);
	}

	@Test
	public void fixesSatellitesAndSensorShowInBoxesAndGaugesTrackingFollowsAndResetsWork() throws Exception {
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		App.start();
		Global.doAltitudeGeoidFix = false; // altitudes as the fixes give them
		fix(153, 10, 100);
		fix(153.01, 12, 130);
		// the navigation target, as the waypoint list's "go to" sets it
		Global.navLat84 = -27;
		Global.navLon84 = 153.1;
		Global.IsNavigating = true;
		// 12 m/s × 3.6 = 43.2 kph.
		assertEquals("43.2 kph", show(1, 110));
		assertEquals("090 tr", show(1, 115));
		// The second fix's altitude as given, since the geoid correction is off.
		assertEquals("130 m", show(1, 116));
		assertTrue(show(2, 123).matches("[0-9.]+ mpm"));
		assertEquals("43.2 kph", show(3, 111));
		DecimalFormat d0 = new DecimalFormat("#"), d2 = new DecimalFormat("0.00"), deg = new DecimalFormat("000");
		// The odometer box must equal the great-circle distance between the two fixes.
		assertEquals(d0.format(cLib.CircleDistanceMeters(-27, 153, -27, 153.01)) + " m", show(3, 130));
		assertEquals(d2.format(cLib.CircleDistanceMeters(-27, 153.01, -27, 153.1) / 1000) + " km", show(1, 311));
		assertEquals(deg.format(cLib.CircleBearing(-27, 153.01, -27, 153.1)) + " tr", show(6, 312));
		Global.GpsTrueHeading = 270; // moving away from the target
		// Heading away from the target, the time to it cannot be reached and shows as ">24hrs".
		assertEquals(">24hrs", show(6, 356));
		Global.GpsTrueHeading = 90;
		assertEquals(DateFormat.getDateInstance().format(new Date()), show(4, 51));

		// the units chosen in the units settings
		((RadioButton) Robolectric.buildActivity(cfg_units.class).setup().get().findViewById(R.id.radio_mph)).performClick();
		// 12 m/s is 43.2 kph, which is 26.8 mph (43.2 / 1.609).
		assertEquals("26.8 mph", show(1, 110));

		// the speed gauge: the needle left of the top at 27 mph, right of it at 157 mph
		ParDoCommand.DoCommand(-1, 1171);
		App.runDrawLoop(() -> Global.ActivePageNumber == 7);
		assertTrue(needle(box(7, 110)) < -5);
		// 70 m/s is about 157 mph, past the top of the gauge's scale.
		fix(153.011, 70, 130);
		assertTrue(needle(box(7, 110)) > 5);

		// GPS tracking: the map follows the fix, with the pointer and its projected line ahead
		ParDoCommand.DoCommand(-1, 1165);
		App.runDrawLoop(() -> Global.ActivePageNumber == 1);
		Global.mmShowProjectedLine = true;
		Global.mmProjectedLineColor = 0xFF00FF00;
		fix(153.02, 10, 130);
		Bitmap s = App.draw();
		// Tracking keeps the map centre on the fix's map pixel.
		assertEquals(cLib.LatLon2x(Global.GpsLat, Global.GpsLon), Global.mapCx);
		int cx = Global.wMapX + Global.wMapWidth2 / 2, cy = Global.wMapY + Global.wMapHeight2 / 2;
		// 40 pixels right of centre lies on the green projected line, because the fix heads east.
		assertColour(0xFF00FF00, s.getPixel(cx + 40, cy));
		assertTrue((s.getPixel(cx - 10, cy) >> 16 & 255) > 150); // the red pointer

		// satellites from the GPS status: three in the fix, one of them overhead
		GnssStatus.Builder g = new GnssStatus.Builder();
		// Satellites 3 to 6. The first is at elevation 90 and the rest at 20, with azimuth 90 × k.
		// Only the first three are used in the fix.
		for (int k = 0; k < 4; k++)
			g.addSatellite(GnssStatus.CONSTELLATION_GPS, k + 3, 30 + k, k == 0 ? 90 : 20, 90 * k, true, true, k < 3, false, 0,
					false, 0);
		gpsStatus(g.build());
		assertEquals("3", show(2, 402));
		ParDoCommand.DoCommand(-1, 1172);
		App.runDrawLoop(() -> Global.ActivePageNumber == 8);
		int e = box(8, 168);
		s = App.draw();
		Parameters.GetParameterOffset(e, 0, 0);
		int x0 = Parameters.scx(cLib.x(e)) + Parameters.scx(cLib.w(e)) / 2, y0 = Parameters.scy(cLib.y(e)) + Parameters.scy(cLib.h(e)) / 2;
		int green = 0; // the mark of a satellite in the fix, overhead: at the centre of the sky view
		for (int y = y0 - 10; y < y0 + 15; y++)
			for (int x = x0 - 12, c; x < x0 + 12; x++)
				green += ((c = s.getPixel(x, y)) >> 16 & 255) < 40 && (c >> 8 & 255) > 150 && (c & 255) < 40 ? 1 : 0;
		assertTrue(green > 20);

		// the acceleration box follows the sensor (its filter leaves changes of the pull)
		accelerate(9.81f);
		assertEquals("9.8 m/s2", show(2, 122));
		accelerate(12);
		// 12 shows as 11.0, not 12: the box gives the filtered value.
		assertEquals("11.0 m/s2", show(2, 122));
		assertEquals("11.0 m/s2", show(3, 127));

		// resets: the odometers with and without the question, the maxima, minima and averages
		ParDoCommand.DoCommand(-1, 1167);
		App.runDrawLoop(() -> Global.ActivePageNumber == 3);
		// Each row: the reset button's code, the box it clears, and 1 if a question comes first.
		int[][] resets = { { 132, 130, 1 }, { 160, 130, 0 }, { 135, 133, 1 }, { 161, 133, 0 }, { 138, 136, 1 },
				{ 162, 136, 0 }, { 112, 111, 1 }, { 114, 113, 1 }, { 119, 118, 1 }, { 121, 120, 1 }, { 128, 127, 1 },
				{ 140, 129, 1 } };
		for (int[] r : resets) {
			// The odometers are set nonzero each time, so every reset visibly changes its box.
			Global.Odometer1 = Global.Odometer2 = Global.Odometer3 = 5000;
			String before = show(3, r[1]);
			press(r[0], 0);
			if (r[2] == 1) {
				assertEquals(before, show(3, r[1]));
				App.yes();
				App.idle();
			}
			assertNotEquals(before, show(3, r[1]));
			// After a reset the box is empty or shows zero, in m or mph.
			assertTrue(r[0] + " " + show(3, r[1]), show(3, r[1]).matches("(0.0+ (m|mph))?"));
		}

		// the climb rate of Bluetooth fixes half a second apart, geoid correction on: 1 m up
		Global.doAltitudeGeoidFix = true;
		Gps.ProcessGpsEvent(2, null, -27, 153, 0, 0, 100, 5, time += 500);
		Gps.ProcessGpsEvent(2, null, -27, 153, 0, 0, 101, 5, time += 500);
		// 1 m up in 0.5 s is 2 m/s.
		assertEquals(2, Global.ClimbRate, 1e-9);
	}
}
