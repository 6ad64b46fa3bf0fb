package VelreLia.Main;

import android.os.SystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Sunrise and sunset, magnetic variation, SRTM elevation and geoid height. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
	static final long JUNE_20_2024 = 1718841600000L;

	/** Minutes after midnight of a time the boxes show. */
	static int minutes(String shown) throws Exception {
		Date d = DateFormat.getTimeInstance().parse(shown);
		return d.getHours() * 60 + d.getMinutes();
	}

	@Test
	public void sunsetBoxesShowUtcAndLocalTimesAlwaysAndNever() throws Exception {
		SystemClock.setCurrentTimeMillis(JUNE_20_2024);
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		Global.navLat84 = 51.5074; // London: sunset 21:21 BST
		Global.navLon84 = -0.1278;
		assertEquals(20 * 60 + 21, minutes(ParGetValue.getSunRiseSet(1, 0, 1, 2)), 2);
		assertEquals(21 * 60 + 21, minutes(ParGetValue.getSunRiseSet(1, 0, 0, 2)), 2);
		Global.navLat84 = 80;
		assertEquals("Always", ParGetValue.getSunRiseSet(1, 0, 1, 2));
		Global.navLat84 = -80;
		assertEquals("Never", ParGetValue.getSunRiseSet(1, 0, 1, 2));
	}

	static int utcMinutes(String s) {
		String[] f = s.split(",");
		assertEquals("0", f[0]);
		return Integer.parseInt(f[4]) * 60 + Integer.parseInt(f[5]);
	}

	@Test
	public void sunRiseKnownAndTwilightsOrdered() {
		// Sydney, 20 June 2024: sunrise 07:00 AEST is 21:00 UTC of the day before
		assertEquals("0,2024,6,19,20,59", cLib.getSunRise(2024, 6, 20, -33.87, 151.21, 0).substring(0, 17));
		int lastRise = 24 * 60, lastSet = 0;
		for (int type = 0; type < 4; type++) {
			int rise = utcMinutes(cLib.getSunRise(2024, 3, 20, 51.5, 0, type));
			int set = utcMinutes(cLib.getSunSet(2024, 3, 20, 51.5, 0, type));
			assertTrue(rise < lastRise && set > lastSet);
			lastRise = rise;
			lastSet = set;
		}
		assertEquals(6 * 60 + 2, utcMinutes(cLib.getSunRise(2024, 3, 20, 51.5, 0, 0)), 2);
		// all night long the sun stays above -18 degrees in a London June
		assertTrue(cLib.getSunRise(2024, 6, 20, 51.5, 0, 3).startsWith("1,"));
	}

	@Test
	public void magneticHeadingsDifferFromTrueByTheVariation() {
		SystemClock.setCurrentTimeMillis(JUNE_20_2024);
		assertEquals(4.9, cLib.getMagVar(2024, 6, 20, 50, 14), 1); // Prague, east
		assertEquals(-12.7, cLib.getMagVar(2024, 6, 20, 40.7, -74), 1); // New York, west
		Global.HeadingUnit = 1;
		ParGetValue.vLat = 50;
		ParGetValue.vLon = 14;
		assertEquals("005", ParGetValue.Degrees2String(-1, 10, 0, 0));
		assertEquals("mg", ParGetValue.Units);
		ParGetValue.vLat = 40.7;
		ParGetValue.vLon = -74;
		assertEquals("003", ParGetValue.Degrees2String(-1, 350, 0, 0));
	}

	@Test
	public void srtmTileValuesVoidsAndMissingTiles() throws Exception {
		File app = Files.createTempDirectory("app").toFile();
		new File(app, "SRTM").mkdir();
		ByteBuffer b = ByteBuffer.allocate(1201 * 1201 * 2);
		for (int row = 0; row < 1201; row++)
			for (int col = 0; col < 1201; col++)
				b.putShort((short) (row == 10 && col == 10 ? -32768 : row + col));
		Files.write(new File(app, "SRTM/N50E014.hgt").toPath(), b.array());
		cLib.SdAppPath(app.getPath(), "", "", "");

		assertEquals(901, cLib.srtmGetElevation(51 - 600.5 / 1200, 14 + 300.5 / 1200), 1e-6);
		assertEquals("N50E014.hgt", cLib.srtmFileName());
		assertEquals(-9999, cLib.srtmGetElevation(51 - 10.0 / 1200, 14 + 10.0 / 1200), 0);
		assertEquals(-9998, cLib.srtmGetElevation(-33.5, -70.5), 0);
		assertEquals("", cLib.srtmFileName());
	}

	@Test
	public void geoidHeightsAtNgaTestPoints() {
		assertEquals(15.871, cLib.getGeoidValue(-23.617446, 133.874712), 1);
		assertEquals(-31.628, cLib.getGeoidValue(38.628155, -90.220845), 1);
	}
}
