/*
 * Checks that each settings screen shows its Global value, changes it on a click and keeps it
 * through pause, stop and reload, and that Reset All Settings restores the defaults both in memory
 * and in what MySettings loads.
 */
package VelreLia.Main;

import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void eachSettingsScreenShowsSavesAndReloadsItsSetting() throws Exception {
		// Sets the internal file path to the Robolectric application's files directory before any
		// screen is built.
		Global.InternalFilePath = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		// Each row is a screen class, the id of one of its check boxes and the name of the static
		// boolean in Global behind it; the name is looked up by reflection, so it must match the
		// field exactly.
		Object[][] screens = { { cfg_general.class, R.id.button_vibrate, "ButtonVibrate" },
				{ cfg_mm.class, R.id.detailed_map, "AlwaysCheckMoreDetailedMap" },
				{ cfg_tracks.class, R.id.cfg_show_Track_tail, "ShowTrackTail" },
				{ cfg_routes.class, R.id.cfg_route_check90, "RouteCheck90" },
				{ cfg_nav.class, R.id.cfg_show_gpsnavline, "navGpsLineDraw" },
				{ cfg_wp.class, R.id.cfg_show_wp_name, "ShowWpNames" },
				{ cfg_gps.class, R.id.cfg_doAltitudeGeoidFix, "doAltitudeGeoidFix" } };
		for (Object[] s : screens) {
			Field f = Global.class.getDeclaredField((String) s[2]);
			f.setBoolean(null, true);
			ActivityController<?> c = Robolectric.buildActivity((Class<? extends android.app.Activity>) s[0]).setup();
			CheckBox b = c.get().findViewById((Integer) s[1]);
			assertTrue(s[2] + " shown", b.isChecked());
			b.performClick();
			assertFalse(f.getBoolean(null));
			c.pause().stop();
			// Puts the value back to true, so the false asserted after loading can only have come
			// from what pause and stop saved.
			f.setBoolean(null, true);
			MySettings.LoadConfiguration();
			assertFalse(s[2] + " saved", f.getBoolean(null));
		}

		// the units are chosen by the radio buttons' labels
		Global.SpeedUnit = 0;
		Global.DistanceUnit = 3;
		ActivityController<cfg_units> c = Robolectric.buildActivity(cfg_units.class).setup();
		assertTrue(((RadioButton) c.get().findViewById(R.id.radio_kph)).isChecked());
		// Speed unit 0 shows as kph and distance unit 3 as nautical miles and feet.
		assertTrue(((RadioButton) c.get().findViewById(R.id.radio_nm_feet)).isChecked());
		c.get().findViewById(R.id.radio_knots).performClick();
		c.get().findViewById(R.id.radio_miles).performClick();
		c.pause().stop();
		Global.SpeedUnit = Global.DistanceUnit = 0;
		MySettings.LoadConfiguration();
		// Knots is stored as speed unit 2 and miles as distance unit 1; both were zeroed just
		// above, so these values come from the saved configuration.
		assertEquals(2, Global.SpeedUnit);
		assertEquals(1, Global.DistanceUnit);

		// an empty speed factor file: the factor stays 1
		Global.sdAppPath = Global.InternalFilePath;
		App.write(new File(Global.sdAppPath, "speed_factor.dat"), "");
		MySettings.LoadGpsSpeedFactor();
		assertEquals(1, Global.GpsSpeedFactor, 0);
	}

	@Test
	public void resetAllSettingsRestoresTheDefaults() {
		Main main = MenuTest.launch();
		Global.ButtonVibrate = false;
		Global.SpeedUnit = 2;
		Global.scaleShow = false;
		cLib.SetDisplayDatum(cLib.FindDisplayDatumNum("WGS 84"));
		Global.GpsTypeString = "Receiver";
		// Menu item 1151 opens a menu whose Reset All Settings row, once confirmed and the queue
		// idled, undoes each change made above.
		shadowOf(main).clickMenuItem(1151);
		MenuTest.choose(MenuTest.next(), "Reset All Settings");
		App.yes();
		App.idle();
		assertTrue(Global.ButtonVibrate);
		assertEquals(0, Global.SpeedUnit);
		cfg_units u = Robolectric.buildActivity(cfg_units.class).setup().get(); // as a first start shows them
		assertTrue(((CheckBox) u.findViewById(R.id.cfg_show_scale)).isChecked());
		assertEquals("Datum of Loaded Map", ((Spinner) u.findViewById(R.id.Spinner_display_datum)).getSelectedItem());
		Global.ButtonVibrate = Global.scaleShow = false;
		// Clearing two values and reloading shows that the defaults were saved, not only set in
		// memory.
		MySettings.LoadConfiguration();
		MySettings.LoadScaleConfig();
		assertTrue(Global.ButtonVibrate);
		assertTrue(Global.scaleShow);
		MySettings.LoadGpsType();
		assertEquals("Internal GPS", Global.GpsTypeString);
	}
}
