/*
 * Calls the native cLib engine directly, without the UI, to pin down the maths the map features
 * rely on. It covers pixel to lat/lon conversion with no map and with calibrated maps, projection
 * fits, datum shifts and the display-datum index, position text and UTM zones and bands,
 * great-circle distance and bearing, and drawing into an RGB565 buffer. Maps are written into DIR
 * by MapTest.makeMap and MapProjectionTest.writeMap, and every load is checked for getTrack
 * returning 4. Each load replaces the map before it, so the order of steps inside a test matters.
 */
package VelreLia.Main;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules the map features rest on, through the engine's natives. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {
	/**
	 * Shared by all tests here; the files of one load are overwritten by the next.
	 */
	static final File DIR = new File(RuntimeEnvironment.getApplication().getFilesDir(), "maps");

	@Test
	public void pixelsAndLatLonRoundTripWithAndWithoutMap() throws Exception {
		// With no map, the world spans 3600 x 1800 pixels at 10 per degree. Longitude 0 is x 1800,
		// and y 1350 is (1350 − 900) / 10 = 45° south of the equator row.
		cLib.CloseOZF();
		assertEquals(0, cLib.GetImageWidth());
		assertEquals(1800, cLib.LatLon2x(0, 0)); // no map: the world on 3600 x 1800 pixels
		assertEquals(-45, cLib.xy2Lat(100, 1350), 1e-9);

		// The test map runs from 27 S at y 0 and 152 E at x 0, at 100 pixels per degree. So y 150
		// lies past its bottom edge at 28.5 S, and 151 E gives x −100.
		assertEquals(4, cLib.getTrack(MapTest.makeMap(DIR, "test", "WGS 84")));
		assertEquals(200, cLib.GetImageWidth());
		assertEquals(100, cLib.GetImageHeight());
		assertEquals(-27, cLib.xy2Lat(0, 0), 1e-9);
		assertEquals(154, cLib.xy2Lon(200, 100), 1e-9);
		assertEquals(-28.5, cLib.xy2Lat(0, 150), 1e-9); // extrapolated
		// A pixel turned into lat/lon and back lands on the same whole pixel.
		assertEquals(137, cLib.LatLon2x(cLib.xy2Lat(137, 61), cLib.xy2Lon(137, 61)));
		assertEquals(61, cLib.LatLon2y(cLib.xy2Lat(137, 61), cLib.xy2Lon(137, 61)));
		assertEquals(-100, cLib.LatLon2x(-27, 151));
		assertEquals(0, cLib.GetMapVerticleAngle(50, 50, 0, 90), 1e-9);
		// With the third argument 1, a value of 90 gives 360 − 90 = 270.
		assertEquals(270, cLib.GetMapVerticleAngle(50, 50, 1, 90), 1e-9);
		// At 100 pixels per degree one pixel is 0.01° of longitude, about 111,320 × cos 27.5° /
		// 100 ≈ 987 m.
		assertEquals(986, cLib.getMapScaleX(), 5); // 0.01 degree of longitude at 27.5 S
	}

	@Test
	public void projectionsFitTheGridAndOthersStayLinear() throws Exception {
		// transverse Mercator, British grid on its datum: E 651409.903 N 313177.270 at pixel (40, 30)
		// is 52.6575703 N 1.7179216 E
		MapTest.makeMap(DIR, "test", "WGS 84");
		// The setup fields hold the grid's constants. The two grid points lie 1000 m apart over
		// 100 pixels, so 10 m a pixel. Pixel (40, 30) is then E 651009.903 + 400 and N 313477.270
		// − 300.
		MapProjectionTest.writeMap(DIR, "tm", "test.png", 0, "Ord Srvy Grt Britn", "Transverse Mercator",
				"49.0,-2.0,0.9996012717,400000,-100000", "Point01,xy,0,0,in, deg,,,N,,,E, grid,,651009.903,313477.270,N",
				"Point02,xy,100,100,in, deg,,,N,,,E, grid,,652009.903,312477.270,N");
		assertEquals(4, cLib.getTrack(new File(DIR, "tm.map").getPath()));
		assertEquals(52.6575703, cLib.xy2Lat(40, 30), 1e-7);
		assertEquals(1.7179216, cLib.xy2Lon(40, 30), 1e-7);
		assertEquals(40, cLib.LatLon2x(52.6575703, 1.7179216));
		assertEquals(30, cLib.LatLon2y(52.6575703, 1.7179216));

		// UTM from lat/lon points takes the zone and hemisphere of the first: 56 south
		MapProjectionTest.writeMap(DIR, "utm", "test.png", 0, "WGS 84", "(UTM) Universal Transverse Mercator", "",
				"Point01,xy,0,0,in, deg,27.4384487,0,S,152.9494068,0,E, grid,,,,",
				"Point02,xy,100,100,in, deg,27.5287283,0,S,153.0506345,0,E, grid,,,,");
		assertEquals(4, cLib.getTrack(new File(DIR, "utm.map").getPath()));
		// Zone 56's central meridian is 153 E, so the map's middle falls exactly on it.
		assertEquals(-27.4835979, cLib.xy2Lat(50, 50), 1e-6);
		assertEquals(153, cLib.xy2Lon(50, 50), 1e-6);

		// another projection keeps the linear fit in lat/lon; its grid points are not read
		MapProjectionTest.writeMap(DIR, "lcc", "test.png", 0, "WGS 84", "Lambert Conformal Conic", "",
				"Point01,xy,0,0,in, deg,60,0,N,0,0,E, grid,,,,", "Point02,xy,100,100,in, deg,30,0,N,30,0,E, grid,,,,",
				"Point03,xy,50,0,in, deg,,,N,,,E, grid,,0,0,N");
		assertEquals(4, cLib.getTrack(new File(DIR, "lcc.map").getPath()));
		// A linear fit puts the middle at the mean of the corners: (60 + 30) / 2 = 45 N and (0 +
		// 30) / 2 = 15 E.
		assertEquals(45, cLib.xy2Lat(50, 50), 1e-9);
		assertEquals(15, cLib.xy2Lon(50, 50), 1e-9);

		// points on both sides of 180: a fix west of it lies on the map
		MapProjectionTest.writeMap(DIR, "across", "test.png", 0, "WGS 84", "Latitude/Longitude", "",
				"Point01,xy,0,0,in, deg,10,0,N,170,0,E, grid,,,,", "Point02,xy,100,100,in, deg,0,0,N,170,0,W, grid,,,,");
		assertEquals(4, cLib.getTrack(new File(DIR, "across.map").getPath()));
		// 170 E to 170 W is 20° over 100 pixels, 5 per degree. x 75 is 170 + 15 = 185 E, which is
		// 175 W.
		assertEquals(-175, cLib.xy2Lon(75, 50), 1e-9);
		assertEquals(75, cLib.LatLon2x(5, -175));
		// points on one side only, the image reaching past 180: a fix on the far side lies on the map
		MapProjectionTest.writeMap(DIR, "east", "test.png", 0, "WGS 84", "Latitude/Longitude", "",
				"Point01,xy,0,0,in, deg,10,0,N,170,0,E, grid,,,,", "Point02,xy,100,100,in, deg,0,0,N,178,0,E, grid,,,,");
		assertEquals(4, cLib.getTrack(new File(DIR, "east.map").getPath()));
		// 178 W counts as 182 E: (182 − 170) × 12.5 pixels per degree = 150, beyond the image edge
		// at 100.
		assertEquals(150, cLib.LatLon2x(5, -178));
		MapProjectionTest.writeMap(DIR, "west", "test.png", 0, "WGS 84", "Latitude/Longitude", "",
				"Point01,xy,100,0,in, deg,10,0,N,178,0,W, grid,,,,", "Point02,xy,200,100,in, deg,0,0,N,170,0,W, grid,,,,");
		assertEquals(4, cLib.getTrack(new File(DIR, "west.map").getPath()));
		// Here x 100 is 178 W, or 182 E. 178 E lies 4° west of that, 4 × 12.5 = 50 pixels left,
		// and 178 W gives x 100.
		assertEquals(50, cLib.LatLon2x(5, 178));
		assertEquals(100, cLib.LatLon2x(5, -178));
		// a world map, its east-most point right of the west-most one: no crossing
		MapProjectionTest.writeMap(DIR, "world", "test.png", 0, "WGS 84", "Latitude/Longitude", "",
				"Point01,xy,50,0,in, deg,10,0,N,90,0,W, grid,,,,", "Point02,xy,150,100,in, deg,0,0,N,90,0,E, grid,,,,");
		assertEquals(4, cLib.getTrack(new File(DIR, "world.map").getPath()));
		assertEquals(0, cLib.xy2Lon(100, 50), 1e-9);
		// 180° over 100 pixels, with x 50 at 90 W. 171 E gives 50 + (171 + 90) × 100 / 180 = 195,
		// not wrapped to the west.
		assertEquals(195, cLib.LatLon2x(5, 171));
	}

	@Test
	public void datumShiftsMatchKnownValues() throws Exception {
		// Australian Geodetic 1984 -27.5, 153 is WGS 84 -27.498396, 153.001048 (geocentric shift)
		assertEquals(4, cLib.getTrack(MapTest.makeMap(DIR, "agd", "Australian Geod 1984")));
		assertEquals(-27.498396, cLib.latMap2WGS84(-27.5, 153), 1e-5);
		assertEquals(153.001048, cLib.lonMap2WGS84(-27.5, 153), 1e-5);
		assertEquals(-27.5, cLib.latWGS842Map(-27.498396, 153.001048), 1e-5);
		assertEquals(153, cLib.lonWGS842Map(-27.498396, 153.001048), 1e-5);

		// index model: 0 = datum of the loaded map; 1..N the table, WGS 84 first
		assertEquals("", cLib.GetDatumString(0));
		assertEquals("WGS 84", cLib.GetDatumString(1));
		assertEquals("", cLib.GetDatumString(199));
		assertEquals(0, cLib.FindDisplayDatumNum("no such datum"));
		int ed50 = cLib.FindDisplayDatumNum("European 1950");
		assertEquals("European 1950", cLib.GetDatumString(ed50));
		cLib.SetDisplayDatum(0);
		// With display datum 0 set, the loaded map's own datum (here AGD 84) is what
		// GetDisplayDatum(1) names, so converting to it changes nothing.
		assertEquals("Australian Geod 1984", cLib.GetDatumString(cLib.GetDisplayDatum(1)));
		assertEquals(-27.5, cLib.latMap2datum(-27.5, 153, cLib.GetDisplayDatum(1)), 0);

		// European 1950 48 N, 2 E is WGS 84 47.999058, 1.998728; with no map the map datum is WGS 84
		cLib.CloseOZF();
		cLib.SetDisplayDatum(ed50);
		assertEquals(ed50, cLib.GetDisplayDatum(0));
		assertEquals(48, cLib.latMap2datum(47.999058, 1.998728, ed50), 1e-5);
		assertEquals(2, cLib.lonMap2datum(47.999058, 1.998728, ed50), 1e-5);
		assertEquals(47.999058, cLib.latDatum2Map(48, 2, ed50), 1e-5);
		// −777 passes through unchanged rather than being shifted.
		assertEquals(-777, cLib.latDatum2Map(-777, 2, ed50), 0);
		cLib.SetDisplayDatum(999);
		// A number outside the table falls back to 0.
		assertEquals(0, cLib.GetDisplayDatum(0));
	}

	@Test
	public void positionTextAndUtmZonesAndBands() {
		cLib.CloseOZF();
		cLib.SetDisplayDatum(0);
		// The third argument picks the format: 0 degrees, 1 degrees and minutes, 2 degrees,
		// minutes and seconds, 3 UTM.
		assertEquals("S27.39000° E153.00000°", cLib.GetPosition(-27.39, 153, 0, 2));
		assertEquals("S27°23.400' W003°00.000'", cLib.GetPosition(-27.39, -3, 1, 2));
		// 5.99997° is 5° 59.9982', that is 59' 59.892", which rounds to 59.9" without carrying
		// over to 6°.
		assertEquals("N05°59'59.9\" E153°00'00.0\"", cLib.GetPosition(5.99997, 153, 2, 2));
		// CN Tower, 43°38'33.24" N 79°23'13.7" W: 17T 630084 4833439
		String[] p = cLib.GetPosition(43.642567, -79.387139, 3, 2).split(" ");
		assertEquals("17T", p[0]);
		assertEquals(630084, Double.parseDouble(p[1]), 2);
		assertEquals(4833439, Double.parseDouble(p[2]), 2);
		assertEquals("17T", cLib.GetPositionZone(43.642567, -79.387139, 0, 2));

		// Zones change every 6° of longitude, and bands M and N meet at the equator. Above 84 N
		// there is no zone. The Norway rule moves 3 E at 60 N into 32V, but not at 64 N in band W.
		// In band X the Svalbard rule leaves out 32, 34 and 36, so 8.99 gives 31X, 9 gives 33X and
		// 41.99 gives 37X. At 71.99 N the normal 32W applies.
		String[][] edges = { { "0", "5.9999", "31N" }, { "0", "6", "32N" }, { "-0.0001", "6", "32M" },
				{ "-80", "-180", "1C" }, { "83.99", "179.99", "60X" }, { "84.01", "0", "" }, { "60", "2.99", "31V" },
				{ "60", "3", "32V" }, { "64", "3", "31W" }, { "78", "8.99", "31X" }, { "78", "9", "33X" },
				{ "78", "41.99", "37X" }, { "71.99", "8.99", "32W" } };
		for (String[] e : edges)
			assertEquals(e[0] + "," + e[1], e[2],
					cLib.GetPositionZone(Double.parseDouble(e[0]), Double.parseDouble(e[1]), 3, 2));

		// the edit text reads back, also on another datum's ellipsoid and far from the central meridian
		cLib.SetDisplayDatum(cLib.FindDisplayDatumNum("European 1950"));
		for (double[] ll : new double[][] { { -33.9, 18.4 }, { 78, 8.99 }, { 60, 11.99 } }) {
			String s = cLib.GetPosition(ll[0], ll[1], 3, 4);
			// The second argument of parseUTM selects 0 for latitude and 1 for longitude.
			assertEquals(s, ll[0], Global.parseUTM(s, 0), 1e-5);
			assertEquals(s, ll[1], Global.parseUTM(s, 1), 1e-5);
		}
		assertEquals(-777, Global.parseUTM("56I 500000 6970000", 0), 0);
		assertEquals(-777, Global.parseUTM("61J 500000 6970000", 1), 0);
		assertEquals(-777, Global.parseUTM("56J 500000", 0), 0);
	}

	@Test
	public void distanceAndBearingMatchKnownValues() {
		// Land's End to John o' Groats: 968.9 km, initial bearing 9.1198°
		assertEquals(968900, cLib.CircleDistanceMeters(50.0663, -5.7147, 58.6439, -3.0700), 200);
		assertEquals(9.1198, cLib.CircleBearing(50.0663, -5.7147, 58.6439, -3.0700), 1e-3);
		// One degree along the equator across 180 is 6371 km × π / 180 ≈ 111195 m, heading east
		// (90).
		assertEquals(111195, cLib.CircleDistanceMeters(0, 179.5, 0, -179.5), 1);
		assertEquals(90, cLib.CircleBearing(0, 179.5, 0, -179.5), 1e-9);
		assertEquals(0, cLib.CircleBearing(10, 5, 20, 5), 1e-9);
		assertEquals(270, cLib.CircleBearing(0, 5, 0, 4), 1e-9);
	}

	@Test
	public void renderUsesTheViewTransformAndMissingImagesLoadNothing() throws Exception {
		assertEquals(4, cLib.getTrack(MapTest.makeMap(DIR, "test", "WGS 84")));
		// 40 x 30 pixels of RGB565, where 0xF800 is red, 0x07E0 green and 0x001F blue. The fill
		// colour 0xFF0000FF shows as blue wherever there is no image.
		ShortBuffer buf = ByteBuffer.allocateDirect(40 * 30 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		Global.mapCx = 195;
		Global.mapCy = 5;
		Global.deltaX = 20;
		Global.deltaY = 15;
		Global.sFactorX[Global.ZoomNum] = 0.5;
		// The globals match the LoadWp3 arguments, so at() finds each map pixel in the buffer at
		// every rotation.
		for (int rot = 0; rot < 360; rot += 90) {
			Global.MapRotation = rot;
			cLib.LoadWp3(buf, 195, 5, 40, 30, 0.5, rot, 0xFF0000FF, 1);
			// the red block starts at map pixel (190, 0), green beside it, blue off the image
			assertEquals((short) 0xF800, buf.get(at(190, 0)));
			assertEquals((short) 0x07E0, buf.get(at(189, 0)));
			assertEquals((short) 0x001F, buf.get(at(195, -1)));
		}

		// Without its PNG, test.map fails to load, and so does ozf.map with its empty image. Each
		// one resets MapLoadedType from 4 to 0 and the image width to 0.
		new File(DIR, "test.png").delete();
		assertTrue(new File(DIR, "test.ozf2").createNewFile());
		try (FileWriter w = new FileWriter(new File(DIR, "ozf.map"))) {
			w.write("VelreLia Map Data File Version 2.2\r\nozf\r\ntest.ozf2\r\n1,Map Code,\r\nWGS 84\r\n"
					+ "MMPXY,1,0,0\r\nMMPXY,2,200,100\r\nMMPLL,1,152,-27\r\nMMPLL,2,154,-28\r\n");
		}
		for (String f : new String[] { "test.map", "ozf.map" }) {
			Global.MapLoadedType = 4;
			Map.OpenMap(new File(DIR, f).getPath());
			assertEquals(f, 0, Global.MapLoadedType);
			assertEquals(0, cLib.GetImageWidth());
		}
		cLib.LoadWp3(buf, 195, 5, 40, 30, 0.5, 0, 0xFF0000FF, 1);
		// With no map loaded, the whole buffer is the fill colour.
		assertEquals((short) 0x001F, buf.get(at(190, 0)));
	}

	private static int at(int mapX, int mapY) {
		// Buffer index of a map pixel: the screen row (argument 2) times the width of 40, plus the
		// screen column (argument 1).
		return Global.RotateXYmap2Screen(mapX, mapY, 2) * 40 + Global.RotateXYmap2Screen(mapX, mapY, 1);
	}
}
