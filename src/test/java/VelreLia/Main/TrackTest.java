package VelreLia.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The track tail, and the helpers of the track tests: fixes come through Android's location service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TrackTest {
	/**
	 * ARGB values, as Bitmap.getPixel returns them.
	 */
	static final int TAIL = 0xFFFF00FF, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
	static final File DATA = new File(Environment.getExternalStorageDirectory(), "VelreLia/Data");

	/** A GPS fix (WGS 84) with altitude (m) and speed (m/s). */
	static void fix(Main main, double lat, double lon, double alt, float speed) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Lets the simulated fix reach the program before the caller looks at the track.
		App.idle();
	}

	/** Pixels of colour c in the drawn screen. */
	static int count(Bitmap b, int c) {
		int n = 0;
		// Only exact matches count, so blended edge pixels are missed; the callers check loose
		// bounds such as > 50.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				n += b.getPixel(x, y) == c ? 1 : 0;
		return n;
	}

	/** Opens the Tracks menu. */
	static MainMenus menu(Main main) {
		ParDoCommand.DoCommand(-1, 1904);
		return Robolectric.buildActivity(MainMenus.class, shadowOf(main).getNextStartedActivityForResult().intent).setup()
				.get();
	}

	/** The Tracks menu row of `code`. */
	static int row(MainMenus m, int code) {
		for (int i = 0; i < m.command.length; i++)
			if (m.command[i] == code)
				return i;
		throw new AssertionError("no command " + code + " in the Tracks menu");
	}

	@Test
	public void gpsFixesLeaveATailThatSurvivesARestartAndIsCleared() throws Exception {
		Main main = MapTest.startOn("test");
		ParDoCommand.DoCommand(-1, 1100); // 200 %
		// At 27.5 S a degree of longitude is about 98.7 km, so 0.012 degrees is about 1.18 km.
		for (int i = 0; i < 25; i++) // 1.2 km apart
			fix(main, -27.5, 153 + i * 0.012, 100, 10);
		// The newest point sits in slot 999: the last fix is 153 + 24 × 0.012 = 153.288.
		assertEquals(153.288, TrackUnit.trackLon[999], 1e-9);
		// The 25 fixes fill slots 975 to 999, so slot 975 holds the first of them.
		assertEquals(1, TrackUnit.trackCode[975]);
		assertTrue(count(App.draw(), TAIL) > 50);

		ParDoCommand.DoCommand(-1, 1091); // exit
		App.yes();
		main = App.start(); // the program starts again
		// The tail must come back unchanged after the restart.
		assertEquals(153.288, TrackUnit.trackLon[999], 1e-9);
		assertTrue(count(App.draw(), TAIL) > 50);

		ParDoCommand.DoCommand(-1, 1073); // clear track tail
		App.yes();
		assertEquals("Track Tail Cleared", App.message());
		assertEquals(0, TrackUnit.trackLon[999], 0);
		// Clearing also deletes the saved tail file, so a restart would not bring it back.
		assertFalse(new File(DATA, "TrackTail.ttb").exists());
		assertEquals(0, count(App.draw(), TAIL));
	}
}
