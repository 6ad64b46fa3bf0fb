package VelreLia.Main;

import android.os.SystemClock;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Sunrise, sunset and twilight: the boxes and the rules. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
	/**
	 * 20 June 2024, 00:00 UTC, in epoch milliseconds.
	 */
	static final long JUNE_20_2024 = 1718841600000L;

	/** Minutes after midnight of a time the boxes show. */
	static int minutes(String shown) throws Exception {
		Date d = DateFormat.getTimeInstance().parse(shown);
		// Hours are read in the default time zone, which the test sets.
		return d.getHours() * 60 + d.getMinutes();
	}

	@Test
	public void sunriseBoxesShowUtcAndLocalTimesAlwaysAndNever() throws Exception {
		SystemClock.setCurrentTimeMillis(JUNE_20_2024);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		Global.GpsActive = Global.TrackingGps = true;
		Global.GpsLat = 51.5074; // London: sunrise 04:43 BST
		Global.GpsLon = -0.1278;
		// The one-hour gap between the two is the BST offset. Each allows 2 minutes either way.
		assertEquals(3 * 60 + 43, minutes(ParGetValue.getSunRiseSet(0, 0, 1, 1)), 2); // code 181
		assertEquals(4 * 60 + 43, minutes(ParGetValue.getSunRiseSet(0, 0, 0, 1)), 2); // code 16
		Global.GpsLat = 80;
		assertEquals("Always", ParGetValue.getSunRiseSet(0, 0, 1, 1));
		Global.GpsLat = -80;
		assertEquals("Never", ParGetValue.getSunRiseSet(0, 0, 1, 1));
	}

	static int utcMinutes(String s) {
		String[] f = s.split(",");
		// Field 0 is "0" for a normal rise or set. Fields 4 and 5 are the UTC hour and minute.
		assertEquals("0", f[0]);
		return Integer.parseInt(f[4]) * 60 + Integer.parseInt(f[5]);
	}

	@Test
	public void sunRiseKnownAndTwilightsOrdered() {
		// Sydney, 20 June 2024: sunrise 07:00 AEST is 21:00 UTC of the day before
		assertEquals("0,2024,6,19,20,59", cLib.getSunRise(2024, 6, 20, -33.87, 151.21, 0).substring(0, 17));
		// The starting values let the first type pass the comparison.
		int lastRise = 24 * 60, lastSet = 0;
		// Each type rises earlier and sets later than the one before.
		for (int type = 0; type < 4; type++) {
			int rise = utcMinutes(cLib.getSunRise(2024, 3, 20, 51.5, 0, type));
			int set = utcMinutes(cLib.getSunSet(2024, 3, 20, 51.5, 0, type));
			assertTrue(rise < lastRise && set > lastSet);
			lastRise = rise;
			lastSet = set;
		}
		// The March equinox in London: about 06:02 UTC.
		assertEquals(6 * 60 + 2, utcMinutes(cLib.getSunRise(2024, 3, 20, 51.5, 0, 0)), 2);
		// all night long the sun stays above -18 degrees in a London June
		assertTrue(cLib.getSunRise(2024, 6, 20, 51.5, 0, 3).startsWith("1,"));
	}
}
