/*
 * Tests the waypoint store in the native engine and the GPX reader without the program's screens.
 * Before each test, emptyStore points the engine's paths at a folder under the app's files
 * directory, closes any map and deletes every waypoint, so no test sees another's waypoints. The
 * tests cover stable indices and generated names, datum conversion while a map is open, the binary
 * store and WPT export layout, WPT and GPX import with the 10000-waypoint limit, the nearest list,
 * the on-screen list and proximity alerts.
 */
package VelreLia.Main;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the waypoint features rest on, through the engine's natives and Gpx. */
@RunWith(RobolectricTestRunner.class)
public class WaypointRulesTest {
	/**
	 * The test's app folder, with Data/Waypoints created under it before each test.
	 */
	File app;

	@Before
	public void emptyStore() {
		app = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VelreLia");
		new File(app, "Data/Waypoints").mkdirs();
		// The last argument makes the Data folder under the test folder the data path, where the
		// store and the set files live.
		cLib.SdAppPath(app.getPath(), "", "", app.getPath() + "/Data");
		// With no map open, positions read and write in WGS 84, which most tests assume.
		cLib.CloseOZF();
		cLib.wpDeleteAllWaypoints();
	}

	/**
	 * Replaces the file's content with text and returns its path for the import calls.
	 */
	static String write(File f, String text) throws Exception {
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
		return f.getPath();
	}

	@Test
	public void indicesStayCountIsNamedWaypointsNamesNeverEmpty() {
		// An empty name on create gets a generated name that is non-empty and differs from
		// waypoint to waypoint.
		int a = cLib.createWaypoint(-27, 153, -777, 0xFFFF0000, "");
		int b = cLib.createWaypoint(-27.1, 153, -777, 0xFFFF0000, "");
		int c = cLib.createWaypoint(-27.2, 153, -777, 0xFFFF0000, "");
		String nameC = cLib.wpGetName(c);
		assertEquals(3, cLib.wpNumWaypoints());
		assertTrue(cLib.wpGetName(a).length() > 0 && !cLib.wpGetName(a).equals(nameC));

		// Deleting b leaves a and c at their indices and with their data. The next create does not
		// reuse b's index, so indices held elsewhere stay valid.
		cLib.wpDeleteWaypoint(b);
		assertEquals(2, cLib.wpNumWaypoints());
		assertEquals(nameC, cLib.wpGetName(c));
		assertEquals(-27.2, cLib.wpGetLat(c), 1e-9);
		assertNotEquals(b, cLib.createWaypoint(0, 0, -777, 0, ""));

		String nameA = cLib.wpGetName(a);
		// An empty name is ignored, so the generated name stays.
		cLib.wpSetWaypointName(a, "");
		assertEquals(nameA, cLib.wpGetName(a));
		cLib.wpSetWaypointName(a, "Home");
		assertEquals(a, cLib.wpGetWpNumberFromName("Home"));
		assertEquals(-1, cLib.wpGetWpNumberFromName("(sms) nobody"));

		cLib.wpSetWaypointName(-1, "x"); // Sms names the result of a failed create
		cLib.wpSetWaypointLatLon(100000, 1, 1);
		// -1, the deleted b, and the out-of-range 99999 and 100000 all read as empty strings and
		// zeros. The writes to -1 and 100000 above change nothing, so the count stays at 3: a, c
		// and the waypoint made at 0, 0.
		for (int i : new int[] { -1, b, 99999, 100000 }) {
			assertEquals("", cLib.wpGetName(i));
			assertEquals("", cLib.wpGetDescription(i) + cLib.wpGetProximityFile(i));
			assertEquals(0, cLib.wpGetLat(i) + cLib.wpGetLon(i) + cLib.wpGetProximity(i), 0);
		}
		assertEquals(3, cLib.wpNumWaypoints());
		assertEquals("", cLib.wpGetSetName(5));
		// A negative position in the sorted array gives -1, as an unfilled position does.
		assertEquals(-1, cLib.wpGetDistSortArrayIndex(-1));
	}

	@Test
	public void positionsInMapDatumStoredInWgs84() throws Exception {
		String map = MapTest.makeMap(new File(app, "Maps"), "agd", "Australian Geod 1984");
		// While the map is open, positions go in and come out in the map's datum. After CloseOZF
		// the same waypoint reads in WGS 84, about 0.0016 degree further north and 0.001 degree
		// further east, so the store keeps WGS 84 and converts only at its edge.
		assertEquals(4, cLib.getTrack(map));
		int i = cLib.createWaypoint(-27.5, 153, -777, 0, "");
		assertEquals(-27.5, cLib.wpGetLat(i), 1e-7);
		cLib.CloseOZF();
		assertEquals(-27.498396, cLib.wpGetLat(i), 1e-5);
		assertEquals(153.001048, cLib.wpGetLon(i), 1e-5);
		// A WGS 84 position set 0.1 degree north of the stored one reads back as -27.4, 153 once
		// the map is open again, so the conversion works for writes too.
		cLib.wpSetWaypointLatLon(i, -27.398396, 153.001048);
		cLib.getTrack(map);
		assertEquals(-27.4, cLib.wpGetLat(i), 1e-5);
		assertEquals(153, cLib.wpGetLon(i), 1e-5);
	}

	@Test
	public void storeKeepsEverythingAndExportWritesWpt() throws Exception {
		// Creating and deleting one waypoint first puts i at a nonzero index, so the reload below
		// must keep indices and not renumber from 0.
		cLib.wpDeleteWaypoint(cLib.createWaypoint(0, 0, -777, 0, ""));
		int i = cLib.createWaypoint(-27.5, 153, 100, 0xFF00FF00, "");
		cLib.wpSetWaypointName(i, "Peak");
		cLib.wpSetWaypointDescription(i, "north, top");
		cLib.wpSetWaypointProximity(i, 50);
		cLib.wpSetProximityFile(i, "/s/a,b.wav");
		cLib.wpSetProximityTime(i, 3);
		cLib.wpSetForeColor(i, 0xFF0000FF);
		cLib.wpSetBackColor(i, 0xFF112233);

		// Reloading the binary store replaces memory with what was saved, so every field checked
		// below must have reached the file before this call.
		cLib.wpLoadBinaryWaypoints();
		assertEquals(1, cLib.wpNumWaypoints());
		assertEquals("Peak", cLib.wpGetName(i));
		assertEquals("north, top", cLib.wpGetDescription(i));
		assertEquals(-27.5, cLib.wpGetLat(i), 1e-7);
		assertEquals(50, cLib.wpGetProximity(i));
		assertEquals("/s/a,b.wav", cLib.wpGetProximityFile(i));
		assertEquals(3, cLib.wpGetProximityTime(i));
		assertEquals(0xFF0000FF, cLib.wpGetForeColor(i));
		assertEquals(0xFF112233, cLib.wpGetBackColor(i));
		assertEquals("Default", cLib.wpGetSetName(0));

		File f = new File(app, "Data/Waypoints/out.wpt");
		cLib.wpExportWaypoints(f.getPath());
		// The export is read as ISO-8859-1 because each comma inside a text field is written as
		// the single byte 209.
		List<String> l = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1);
		assertEquals("VelreLia Waypoint File Version 1.1", l.get(0));
		assertEquals("WGS 84", l.get(1));
		String w = l.get(4);
		assertEquals("Peak", Global.CommaReadString(w, 2, ""));
		assertEquals(-27.5, Global.Value(Global.CommaReadString(w, 3, "")), 1e-7);
		// Colours are written as COLORREF with red in the low byte and alpha dropped: 0xFF0000FF
		// becomes 0xFF0000, and 0xFF112233 becomes 0x332211.
		assertEquals(0xFF0000, Global.str2int(Global.CommaReadString(w, 9, ""))); // COLORREF
		assertEquals(0x332211, Global.str2int(Global.CommaReadString(w, 10, "")));
		assertEquals("north\u00D1 top", Global.CommaReadString(w, 11, "")); // a comma in a text field is byte 209
		assertEquals("50", Global.CommaReadString(w, 14, ""));
		assertEquals(100, Global.Value(Global.CommaReadString(w, 15, "")), 0);
		assertEquals("3", Global.CommaReadString(w, 20, ""));
		assertEquals("/s/a\u00D1b.wav", Global.CommaReadString(w, 23, ""));
	}

	@Test
	public void importMakesSetSkipsBadLinesAndStopsAtLimit() throws Exception {
		// Header, a full line in European 1950, a line with an empty name, and two lines that
		// cannot be read. Only the first two waypoint lines become waypoints.
		String trip = write(new File(app, "trip.wpt"), "VelreLia Waypoint File Version 1.1\r\nEuropean 1950\r\n"
				+ "Reserved 2\r\nReserved 3\r\n1,Alpha,48.0,2.0,0,0,1,3,0,65535,Cafe\r\n2,,-27,153\r\n"
				+ "a malformed line\r\n3,Bad,north,east\r\n");
		// 0 means the file loaded. A missing file gives -1, and a WPT file handed to the GPX
		// reader also gives -1.
		assertEquals(0, cLib.wpImportWpFile(trip));
		assertEquals(2, cLib.wpNumWaypoints());
		int a = cLib.wpGetWpNumberFromName("Alpha");
		// No map is open, so the import converts from the file's datum to WGS 84.
		assertEquals(47.999058, cLib.wpGetLat(a), 1e-5); // European 1950 to WGS 84 (no map)
		assertEquals("Cafe", cLib.wpGetDescription(a));
		// The back colour 65535 read as COLORREF (red and green bytes set) is stored as ARGB
		// 0xFFFFFF00, with full alpha added.
		assertEquals(0xFFFFFF00, cLib.wpGetBackColor(a));
		assertEquals(1, cLib.wpNumWaypointSets());
		// The imported waypoints form one set named after the file. It is the only set, because
		// the emptied store has no Default set.
		assertEquals("trip.wpt", cLib.wpGetSetName(0));
		assertEquals(-1, cLib.wpImportWpFile(app + "/none.wpt"));
		assertEquals(-1, Gpx.decodeGPX(trip));

		cLib.createWaypoint(0, 0, -777, 0, "");
		// Deleting the set returns 1, not the 2 waypoints it held, and returns 0 once the set is
		// gone. The waypoint made at 0, 0 outside the set survives.
		assertEquals(1, cLib.wpDeleteWaypointSet("trip.wpt"));
		assertEquals(0, cLib.wpDeleteWaypointSet("trip.wpt"));
		assertEquals(1, cLib.wpNumWaypoints());

		StringBuilder s = new StringBuilder("h\r\nWGS 84\r\nh\r\nh\r\n");
		for (int i = 0; i < 10000; i++)
			s.append(i).append(",P").append(i).append(",1,1\r\n");
		// With one waypoint already stored, the import stops at the 10000-waypoint limit and
		// returns 99. After that a create gives -1, and a GPX load also returns 99.
		assertEquals(99, cLib.wpImportWpFile(write(new File(app, "many.wpt"), s.toString())));
		assertEquals(10000, cLib.wpNumWaypoints());
		assertEquals(-1, cLib.createWaypoint(0, 0, -777, 0, ""));
		assertEquals(99, Gpx.decodeGPX(write(new File(app, "one.gpx"), "<gpx><wpt lat=\"1\" lon=\"2\"/></gpx>")));
	}

	@Test
	public void gpxLoadsWaypointsAsSetNamedAfterFile() throws Exception {
		String gpx = write(new File(app, "walk.gpx"), "<?xml version=\"1.0\"?>\n"
				+ "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
				+ "<wpt lat=\"-27.5\" lon=\"153.25\"><ele>100</ele><name>Summit</name><desc>Top</desc></wpt>\n"
				+ "<wpt lat=\"-27.6\" lon=\"153.2\"><name>Hut</name><cmt>Water</cmt></wpt>\n"
				+ "<rte><rtept lat=\"1\" lon=\"1\"><name>R1</name></rtept></rte></gpx>\n");
		// Both wpt elements load and the route point does not. cmt fills the description when a
		// waypoint has no desc.
		assertEquals(0, Gpx.decodeGPX(gpx));
		assertEquals(2, cLib.wpNumWaypoints());
		int s = cLib.wpGetWpNumberFromName("Summit");
		assertEquals(153.25, cLib.wpGetLon(s), 1e-9);
		assertEquals("Top", cLib.wpGetDescription(s));
		assertEquals("Water", cLib.wpGetDescription(cLib.wpGetWpNumberFromName("Hut")));
		assertEquals("walk.gpx", cLib.wpGetSetName(0));
		File f = new File(app, "x.wpt");
		cLib.wpExportWaypoints(f.getPath());
		String w = Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1).get(4);
		// The GPX elevation of 100 m is exported as about 328.1 (100 / 0.3048).
		assertEquals(328.1, Global.Value(Global.CommaReadString(w, 15, "")), 0.05); // feet
	}

	@Test
	public void nearestListApproachingAndScreenList() {
		int a = cLib.createWaypoint(0, 0.01, -777, 0, ""); // 1113 m east
		int b = cLib.createWaypoint(0.02, 0, -777, 0, ""); // 2224 m north
		int c = cLib.createWaypoint(10, 10, -777, 0, "");
		// The last argument 0 sorts by distance from 0, 0. The two calls below pass 1 from two
		// positions, so the list can mark which waypoints got nearer between them.
		cLib.wpCalcWpNearest(0, 0, 0);
		assertEquals(a, cLib.wpGetDistSortArrayIndex(0));
		assertEquals(b, cLib.wpGetDistSortArrayIndex(1));
		assertEquals(c, cLib.wpGetDistSortArrayIndex(2));
		assertEquals(-1, cLib.wpGetDistSortArrayIndex(3));
		// 0.01 degree of longitude at the equator is about 1112 m due east, so its bearing is 90.
		// b lies due north, at bearing 0.
		assertEquals(1112, cLib.wpGetDistSortArrayDistance(0), 2);
		assertEquals(90, cLib.wpGetDistSortArrayBearing(0), 0.01);
		assertEquals(0, cLib.wpGetDistSortArrayBearing(1), 0.01);

		cLib.wpCalcWpNearest(0, 0, 1);
		cLib.wpCalcWpNearest(0, 0.005, 1);
		assertEquals(a, cLib.wpGetDistSortArrayIndex(0));
		// Moving from 0, 0 to 0.005 E brings a nearer, so it is marked approaching. b, now
		// slightly further off, is not.
		assertEquals(1, cLib.wpGetDistSortArrayApproaching(0));
		assertEquals(0, cLib.wpGetDistSortArrayApproaching(1));

		// no map: the world is 3600 x 1800 map pixels, 0 N 0 E at (1800, 900)
		int[] buf = new int[1002];
		// Around map pixel 1800, 900 (0 N 0 E) the list holds a and b, in either order, but not c
		// at 10, 10. A one-slot buffer receives only one index. The last call, with other
		// arguments, counts all three.
		assertEquals(2, cLib.wpScreenWps(buf, 100, 100, 1800, 900, 1, 0, 1, false));
		assertEquals(a + b, buf[0] + buf[1]);
		assertEquals(1, cLib.wpScreenWps(new int[1], 100, 100, 1800, 900, 1, 90, 1, false));
		assertEquals(3, cLib.wpScreenWps(buf, 100, 100, 1850, 850, 1, 0, 2, true));
	}

	@Test
	public void proximityAnswersOncePerEntry() {
		// With proximity 100 m: at 0.01 degree (about 1112 m) p stays quiet. At 0.0005 (about 56
		// m) it answers once, and it stays silent while still inside at 0.0004. Leaving to 0.01
		// rearms it, so re-entering at 0, 0 answers again.
		int p = cLib.createWaypoint(0, 0, -777, 0, "");
		cLib.createWaypoint(0, 0, -777, 0, ""); // no proximity distance: never answers
		cLib.wpSetWaypointProximity(p, 100);
		assertEquals(-1, cLib.wpCheckProximityWaypoints(0.01, 0));
		assertEquals(p, cLib.wpCheckProximityWaypoints(0.0005, 0));
		assertEquals(-1, cLib.wpCheckProximityWaypoints(0.0004, 0));
		assertEquals(-1, cLib.wpCheckProximityWaypoints(0.01, 0));
		assertEquals(p, cLib.wpCheckProximityWaypoints(0, 0));
	}
}
