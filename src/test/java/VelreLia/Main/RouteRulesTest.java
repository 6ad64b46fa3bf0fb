/*
 * Tests the route store kept in the native library, without screens. It covers the point limit,
 * insertion on the closest leg, deletion, bad indexes, leg distances in both directions, and
 * saving and loading route files across datums. The store is shared, so each test clears it before
 * adding points. The file test makes a map in Australian Geod 1984 and loads it with getTrack, so
 * points are given in that datum while the files hold WGS 84.
 */
package VelreLia.Main;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the route features rest on, through the engine's natives. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
	/**
	 * The files the tests write go into the application's files folder.
	 */
	static final File DIR = RuntimeEnvironment.getApplication().getFilesDir();

	@Test
	public void pointLimitInsertAndDeleteRenumber() {
		cLib.rtClearRoute();
		assertEquals(-1, cLib.rtGetLastWpRoute());
		// 500 points fit, each returning its new index from 0 to 499. The 501st point is refused
		// with -1 by both add and insert.
		for (int i = 0; i < 500; i++)
			assertEquals(i, cLib.rtAddWp2Route(10, i / 10.0));
		assertEquals(-1, cLib.rtAddWp2Route(10, 60));
		assertEquals(-1, cLib.rtInsertRouteWp(10, 60));
		assertEquals(499, cLib.rtGetLastWpRoute());

		cLib.rtClearRoute();
		assertEquals(0, cLib.rtGetRouteNumWp());
		assertEquals(0, cLib.rtInsertRouteWp(10, 1)); // fewer than two points: appended
		cLib.rtAddWp2Route(10, 2);
		cLib.rtAddWp2Route(10, 4);
		cLib.rtAddWp2Route(12, 4);
		// The points are now 10,1 10,2 10,4 12,4. The point 10.1,3 lies nearest the leg from index
		// 1 to index 2, so it goes in at 2.
		assertEquals(2, cLib.rtInsertRouteWp(10.1, 3)); // closest leg is 10,2 - 10,4
		assertEquals(10.1, cLib.rtGetRouteWpLat(2), 1e-9);
		// After that insert, the leg 10,4 - 12,4 runs from index 3 to index 4, so 11,4.1 goes in
		// at 4, making six points.
		assertEquals(4, cLib.rtInsertRouteWp(11, 4.1)); // closest leg is 10,4 - 12,4
		// Deleting index 1 (10,2) leaves 10,1 10.1,3 10,4 11,4.1 12,4.
		cLib.rtDeleteRouteWaypoint(1);
		assertEquals(5, cLib.rtGetRouteNumWp());
		assertEquals(3, cLib.rtGetRouteWpLon(1), 1e-9);
		assertEquals(4.1, cLib.rtGetRouteWpLon(3), 1e-9);
		// Index 5 is one past the end. None of these calls on bad indexes changes the route.
		cLib.rtDeleteRouteWaypoint(5);
		cLib.rtDeleteRouteWaypoint(-1);
		cLib.rtSetWaypointName(9, "x");
		cLib.rtSetWaypointLatLon(-1, 1, 1);
		assertEquals(5, cLib.rtGetRouteNumWp());
		assertEquals("", cLib.rtGetWpName(5));
		assertEquals(0, cLib.rtGetRouteWpLat(-1), 0);
		assertEquals(0, cLib.rtGetRouteWpLon(5), 0);
	}

	@Test
	public void distancesForwardReversedAndFromAMiddlePoint() {
		cLib.rtClearRoute();
		assertEquals(0, cLib.rtRouteDistance(0, false), 0);
		double[] lon = { 1, 2, 4, 7 };
		for (double l : lon)
			cLib.rtAddWp2Route(10, l);
		double a = cLib.CircleDistanceMeters(10, 1, 10, 2), b = cLib.CircleDistanceMeters(10, 2, 10, 4),
				c = cLib.CircleDistanceMeters(10, 4, 10, 7);
		// Forward from index i, the sum covers the legs after i: all three from 0, b + c from 1,
		// none from the last point.
		assertEquals(a + b + c, cLib.rtRouteDistance(0, false), 1e-6);
		assertEquals(b + c, cLib.rtRouteDistance(1, false), 1e-6);
		assertEquals(0, cLib.rtRouteDistance(3, false), 0);
		// Reversed from index i, the sum covers the legs before i: all three from 3, a + b from 2,
		// none from 0.
		assertEquals(a + b + c, cLib.rtRouteDistance(3, true), 1e-6);
		assertEquals(a + b, cLib.rtRouteDistance(2, true), 1e-6);
		assertEquals(0, cLib.rtRouteDistance(0, true), 0);
		assertEquals(0, cLib.rtRouteDistance(4, false), 0);
		assertEquals(0, cLib.rtRouteDistance(-1, true), 0);
	}

	@Test
	public void filesKeepWgs84AndPointsUseTheMapDatum() throws Exception {
		// AGD 1984 -27.5, 153 is WGS 84 -27.498396, 153.001048
		assertEquals(4, cLib.getTrack(MapTest.makeMap(new File(DIR, "maps"), "agd", "Australian Geod 1984")));
		cLib.rtClearRoute();
		cLib.rtSetRouteName("Trip");
		cLib.rtAddWp2Route(-27.5, 153);
		cLib.rtAddWp2Route(-27.6, 153.2);
		cLib.rtSetWaypointName(1, "Café");
		cLib.rtSetWaypointLatLon(0, -27.4, 153.1);
		// Setting a point twice keeps only the last value, read back in the map's datum.
		cLib.rtSetWaypointLatLon(0, -27.5, 153);
		assertEquals(-27.5, cLib.rtGetRouteWpLat(0), 1e-7);
		assertEquals(153, cLib.rtGetRouteWpLon(0), 1e-7);
		File rt2 = new File(DIR, "a.rt2");
		cLib.rtSaveRoute(rt2.getPath());
		List<String> l = Files.readAllLines(rt2.toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
		assertTrue(l.get(0).contains("VelreLia"));
		assertEquals("Trip", Global.CommaReadString(l.get(2), 2, ""));
		assertEquals("RP001", Global.CommaReadString(l.get(3), 2, ""));
		assertEquals(-27.498396, Global.Value(Global.CommaReadString(l.get(3), 3, "")), 1e-5);
		assertEquals(153.001048, Global.Value(Global.CommaReadString(l.get(3), 4, "")), 1e-5);

		// After CloseOZF, loaded positions read back in WGS 84, so point 0 shows the file's
		// -27.498396.
		cLib.CloseOZF();
		cLib.rtClearRoute();
		assertEquals("", cLib.rtGetRouteName());
		assertEquals(2, cLib.rtLoadRouteFile(rt2.getPath(), 0));
		assertEquals("Trip", cLib.rtGetRouteName());
		assertEquals("Café", cLib.rtGetWpName(1));
		assertEquals(-27.498396, cLib.rtGetRouteWpLat(0), 1e-5);
		// A missing file returns -1 and leaves the loaded route in place.
		assertEquals(-1, cLib.rtLoadRouteFile(new File(DIR, "none.rt2").getPath(), 0));
		assertEquals(2, cLib.rtGetRouteNumWp());
		File e50 = new File(DIR, "e.rt2"); // the H2 line's datum
		// The H2 line gives the datum, so latitude 48 in European 1950 loads as 47.999058 in WGS
		// 84.
		Files.write(e50.toPath(), "H1,x\r\nH2,European 1950\r\nH3,E,,0\r\nW,P,48,2,0\r\n".getBytes());
		assertEquals(1, cLib.rtLoadRouteFile(e50.getPath(), 0));
		assertEquals(47.999058, cLib.rtGetRouteWpLat(0), 1e-5);

		// a .rte file loads the route whose number (R field 2) is asked for
		File rte = new File(DIR, "b.rte");
		try (FileWriter w = new FileWriter(rte)) {
			w.write("VelreLia Route File Version 1.0\r\nWGS 84\r\nReserved 1\r\nReserved 2\r\n"
					+ "R,5,First,,255\r\nW,5,1,1,A,-20,140,0\r\n"
					+ "R,7,Second,,255\r\nW,7,1,2,B,-21,141,0\r\nW,7,2,3,C,-22,142.5,0\r\n");
		}
		assertEquals(2, cLib.rtLoadRouteFile(rte.getPath(), 7));
		assertEquals("Second", cLib.rtGetRouteName());
		assertEquals("C", cLib.rtGetWpName(1));
		assertEquals(142.5, cLib.rtGetRouteWpLon(1), 1e-9);
		// The file has no route numbered 1, so nothing is loaded.
		assertEquals(0, cLib.rtLoadRouteFile(rte.getPath(), 1));
	}
}
