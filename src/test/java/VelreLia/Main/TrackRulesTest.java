package VelreLia.Main;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the track features rest on, through the engine's natives. No map: 10 map pixels a degree. */
@RunWith(RobolectricTestRunner.class)
public class TrackRulesTest {
	static final File DIR = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tr");

	@Before
	public void folders() {
		new File(DIR, "Data").mkdirs();
		// Every path points into DIR, so the tests write only there.
		cLib.SdAppPath(DIR.getPath(), DIR.getPath(), DIR.getPath(), DIR.getPath() + "/Data");
		// With no map open, positions use 10 map pixels a degree: lon 0, lat 0 is map pixel (1800,
		// 900).
		cLib.CloseOZF();
	}

	/** Writes a .plt: header with width and COLORREF colour, then the given point lines. */
	static String plt(File f, String datum, int width, int color, String points) throws Exception {
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			// The six header lines come before the points. The fifth carries width and colour.
			w.write("VelreLia Track Point File Version 2.1\r\n" + datum + "\r\nAltitude is in Feet\r\nReserved 3\r\n0,"
					+ width + "," + color + ",test,0,0,2,8421376\r\n0\r\n" + points);
		}
		return f.getPath();
	}

	/** Points at latitude 0, longitudes 0, 0.1, 0.2 ... 99.9, 0 ... (one map pixel apart), no breaks. */
	static String line(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++)
			s.append("0,").append(i % 1000 / 10.0).append(",0,0,40000.5\r\n");
		return s.toString();
	}

	static int lines(boolean clear, int k, float[] out) {
		// The screen is 400 by 400 and centred on map pixel (1800, 900), which is lat 0, lon 0 at
		// screen (200, 200). The scale is 1, with no rotation.
		return cLib.trGetUserTrackPoints(clear, k, out, 400, 400, 1800, 900, 1.0, 0, 1.0, false);
	}

	@Test
	public void tailIsSavedLoadedAndDrawnAsSegments() {
		int[] code = new int[1001];
		double[] lat = new double[1001], lon = new double[1001], alt = new double[1001], sp = new double[1001];
		new File(DIR, "Data/TrackTail.ttb").delete();
		lat[5] = 7;
		assertEquals(0, cLib.trLoadTrackTail(code, lat, lon, alt, sp));
		assertEquals(7, lat[5], 0); // no file: arrays untouched

		// oldest at 996, newest at 999 (and 1000); 998 starts a new section
		for (int i = 996; i <= 1000; i++) {
			lat[i] = 1;
			// Point 1000 repeats point 999, so it adds no segment.
			lon[i] = Math.min(i, 999) - 996;
			alt[i] = i;
			sp[i] = 2;
		}
		lat[5] = 0;
		code[998] = 1;
		cLib.trSaveTrackTail(code, lat, lon, alt, sp);
		int[] c2 = new int[1001];
		double[] la2 = new double[1001], lo2 = new double[1001], al2 = new double[1001], sp2 = new double[1001];
		cLib.trLoadTrackTail(c2, la2, lo2, al2, sp2);
		assertArrayEquals(code, c2);
		assertArrayEquals(lon, lo2, 0);
		assertArrayEquals(alt, al2, 0);
		assertArrayEquals(sp, sp2, 0);

		// segments 996-997 and 998-999; centre 1 N 1 E, 100% zoom, north up
		float[] out = new float[4004];
		assertEquals(8, cLib.trGetTrackTailPoints(true, c2, la2, lo2, out, 400, 400, 1810, 890, 1.0, 0, 1.0, false));
		// The centre (1810, 890) is 1 N 1 E, so lon 0 is x 190, lon 1 is 200, and so on, each
		// degree 10 pixels.
		assertArrayEquals(new float[] { 190, 200, 200, 200, 210, 200, 220, 200 }, java.util.Arrays.copyOf(out, 8), 0);
		// rotated 90 degrees at 50% zoom: east points down
		cLib.trGetTrackTailPoints(true, c2, la2, lo2, out, 400, 400, 1810, 890, 2.0, 90, 1.0, false);
		// At scale 2, point 996 is 10 map pixels west, which is 5 screen pixels. Turned 90
		// degrees, west is up, giving y 195.
		assertArrayEquals(new float[] { 200, 195, 200, 200 }, java.util.Arrays.copyOf(out, 4), 0);
		// a full tail is one call: 999 segments
		for (int i = 0; i < 1001; i++) {
			c2[i] = 0;
			la2[i] = 1;
			lo2[i] = i / 1000.0;
		}
		assertEquals(3996, cLib.trGetTrackTailPoints(true, c2, la2, lo2, out, 400, 400, 1810, 890, 1.0, 0, 1.0, false));
		// A buffer shorter than one segment's four floats gets nothing.
		assertEquals(0, cLib.trGetTrackTailPoints(true, c2, la2, lo2, new float[3], 400, 400, 1810, 890, 1, 0, 1, false));
	}

	@Test
	public void pltLoadsWithColourWidthBreaksAndBrokenLines() throws Exception {
		cLib.trClearAllTracks();
		String f = plt(new File(DIR, "Data/a.plt"), "WGS 84", 4, 0x0000FF00 | 0x10, "0,0,1,0,40000\r\n0,0.1,0,0,40000\r\n"
				+ "0,0.2,0\r\n0,oops,0,0\r\n-0.0\r\n\r\n0,0.3,1,0,40000\r\n0,0.4,0,0,40000\r\n");
		assertEquals(0, cLib.trLoadTrackFile(f));
		assertEquals(5, cLib.trNumTrackPointsLoaded()); // the broken lines are skipped
		assertEquals(4, cLib.trGetTrackWidth(1));
		assertEquals(0xFF10, cLib.trGetTrackColor(1));
		float[] out = new float[4004];
		assertEquals(12, lines(true, 1, out)); // 0-1, 1-2, (break) 3-4
		assertArrayEquals(new float[] { 200, 200, 201, 200 }, java.util.Arrays.copyOf(out, 4), 0);
		// The third segment starts at lon 0.3, which is 3 pixels right of the centre.
		assertEquals(203, out[8], 0);

		// European 1950 48 N 2 E is WGS 84 47.999058 N 1.998728 E: map pixel (1819.98728, 420.00942),
		// seen at 1000 screen pixels a map pixel around (1820, 420)
		plt(new File(DIR, "Data/ed50.plt"), "European 1950", 2, 255, "48,2,0\r\n48,2.01,0\r\n");
		assertEquals(0, cLib.trLoadTrackFile(DIR + "/Data/ed50.plt"));
		assertEquals(4, cLib.trGetUserTrackPoints(true, 2, out, 400, 400, 1820, 420, 0.001, 0, 1.0, false));
		// At 1000 screen pixels a map pixel: x = 200 + (1819.98728 - 1820) * 1000 = 187.28, and y
		// = 200 + 0.00942 * 1000 = 209.42. Both are truncated.
		assertArrayEquals(new float[] { 187, 209 }, java.util.Arrays.copyOf(out, 2), 0);
		// A missing file gives -2.
		assertEquals(-2, cLib.trLoadTrackFile(DIR + "/Data/none.plt"));

		cLib.trSetTrackWidth(2, 9);
		cLib.trSetTrackColor(2, 0x00123456);
		// Track 3 does not exist, so setting it is ignored and its getters give 0.
		cLib.trSetTrackColor(3, 1);
		assertEquals(9, cLib.trGetTrackWidth(2));
		assertEquals(0x123456, cLib.trGetTrackColor(2));
		assertEquals(0, cLib.trGetTrackColor(3));
		assertEquals(0, cLib.trGetTrackWidth(0));
		assertEquals(0, lines(true, 3, out));
		assertEquals(0, lines(true, -1, out));
		cLib.trClearAllTracks();
		assertEquals(0, cLib.trNumTrackPointsLoaded());
		assertEquals(0, cLib.trGetTrackWidth(1));
	}

	@Test
	public void lineBufferHandsOverWhenMorePointsFollow() throws Exception {
		cLib.trClearAllTracks();
		cLib.trLoadTrackFile(plt(new File(DIR, "Data/long.plt"), "WGS 84", 2, 255, line(2000)));
		float[] out = new float[4004];
		// 10 map pixels a screen pixel: the whole track is in the box
		assertEquals(4004 + 50000, cLib.trGetUserTrackPoints(true, 1, out, 400, 400, 1800, 900, 10, 0, 1, false));
		float[] last = java.util.Arrays.copyOfRange(out, 4002, 4004); // 1001 segments, more follow
		// With clear false, the call goes on: 2000 points make 1999 segments, and 7996 - 4004 =
		// 3992 floats remain.
		assertEquals(1999 * 4 - 4004, cLib.trGetUserTrackPoints(false, 1, out, 400, 400, 1800, 900, 10, 0, 1, false));
		assertArrayEquals(last, java.util.Arrays.copyOf(out, 2), 0); // goes on where the last call stopped
		assertEquals(4004 + 50000, cLib.trGetUserTrackPoints(true, 1, out, 400, 400, 1800, 900, 10, 0, 1, false));
		// at 100% segments wholly outside the box are left out: those from points 0..200 of each
		// half are in, and the one that jumps back from point 999 to point 1000
		assertEquals((201 + 1 + 201) * 4, lines(true, 1, out));
	}

	@Test
	public void loadLimitsAre100TracksAnd100000Points() throws Exception {
		cLib.trClearAllTracks();
		String big = plt(new File(DIR, "Data/big.plt"), "WGS 84", 2, 255, line(100010));
		// When the 100000-point limit is reached, loading stops there and returns 99.
		assertEquals(99, cLib.trLoadTrackFile(big));
		assertEquals(100000, cLib.trNumTrackPointsLoaded());
		// A file loaded while full still gets a track number, but no points.
		assertEquals(99, cLib.trLoadTrackFile(plt(new File(DIR, "Data/b.plt"), "WGS 84", 3, 255, line(2))));
		assertEquals(3, cLib.trGetTrackWidth(2)); // still numbered, with no points
		cLib.trClearAllTracks();
		String small = plt(new File(DIR, "Data/s.plt"), "WGS 84", 2, 255, line(3));
		for (int i = 0; i < 100; i++)
			assertEquals(0, cLib.trLoadTrackFile(small));
		// The 101st track is refused with -1.
		assertEquals(-1, cLib.trLoadTrackFile(small));
		assertEquals(300, cLib.trNumTrackPointsLoaded());
		// Track 100 holds 3 points, which is 2 segments or 8 floats.
		assertEquals(8, lines(true, 100, new float[4004]));
	}

	@Test
	public void logFileIsNamedByModeAndKeepsTheMinimumDistance() throws Exception {
		File logs = new File(DIR, "Data/TrackLogs");
		// metres: 10 m minimum; 0.0001 degree of latitude is 11 m
		cLib.trLogTrack2File(-27, 153, 1, 30.48, -600, 10, 0, 0, 45000.25, "2023", "04", "05", "04");
		cLib.trLogTrack2File(-27.00005, 153, 1, 0, -600, 10, 0, 0, 45000.5, "2023", "04", "05", "04");
		cLib.trLogTrack2File(-27.0001, 153, 1, 0, -600, 10, 0, 0, 45000.75, "2023", "04", "05", "04");
		// feet: 40 ft = 12.2 m is not reached by 11 m
		cLib.trLogTrack2File(-27.0002, 153, 1, 0, -600, 40, 1, 0, 45001, "2023", "04", "05", "04");
		assertEquals("VelreLia Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
				+ "0,2,255,VelreLia Track Log File,1,,,,-600\r\n0\r\n-27,153,1,100,45000.25,\r\n"
				+ "-27.0001,153,0,0,45000.75,\r\n", Files.readString(new File(logs, "TrackLog.plt").toPath()));

		// a new file starts a new section
		String[][] modes = { { "1", "TrackLog 2023-04-05 daily.plt" }, { "2", "TrackLog 2023-04 04 weekly.plt" },
				{ "3", "TrackLog 2023-04- monthly.plt" }, { "4", "TrackLog 2023- yearly.plt" } };
		for (String[] m : modes) {
			// A new file logs the point even though it repeats the last one, and starts a section
			// with 1.
			cLib.trLogTrack2File(-27.0002, 153, 1, 0, 0, 10, 0, Integer.parseInt(m[0]), 45001, "2023", "04", "05", "04");
			assertTrue(Files.readString(new File(logs, m[1]).toPath()).endsWith("\r\n0\r\n-27.0002,153,1,0,45001,\r\n"));
		}
	}
}
