package VelreLia.Main;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map index and the map searches, on maps the test writes into the map folder. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {
	/** Writes dir/name.map with a w x h image from (top, left) to (bottom, right), WGS 84. */
	static void map(File dir, String name, int w, int h, double top, double left, double bottom, double right)
			throws Exception {
		// Only the image's width and height matter, so a blank bitmap is enough.
		dir.mkdirs();
		try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		try (FileWriter f = new FileWriter(new File(dir, name + ".map"))) {
			// Corner pixel (0,0) is tied to (left, top) and pixel (w,h) to (right, bottom),
			// longitude first. For example, "fine" writes MMPLL,1,152.5,-27.0 and
			// MMPLL,2,153.5,-28.0.
			f.write("VelreLia Map Data File Version 2.2\r\n" + name + "\r\n" + name + ".png\r\n1 ,Map Code,\r\nWGS 84\r\n"
					+ "MMPXY,1,0,0\r\nMMPXY,2," + w + "," + h + "\r\nMMPLL,1," + left + "," + top + "\r\nMMPLL,2," + right
					+ "," + bottom + "\r\nIWH,Map Image Width/Height," + w + "," + h + "\r\n");
		}
	}

	static String index() throws Exception {
		// Throws while the index file does not exist yet; the wait below treats that as not ready.
		return new String(Files.readAllBytes(new File(Global.sdAppPath, "System Files/map.idx1").toPath()));
	}

	static boolean loaded(String name) {
		// The leading slash keeps "fine" from matching a name like "refine.map".
		return Global.MapFileName.endsWith("/" + name + ".map");
	}

	@Test
	public void indexFindPreviousNextAndAutoLoad() throws Exception {
		Main main = App.start();
		assertTrue(index().contains("/world.map")); // indexed at start
		File dir = new File(Global.MapFilePath, "Region");
		// All three images are 100 x 100 pixels, so the smaller area is the more detailed map:
		// coarse spans 10 degrees, fine 1 and ecw 0.1.
		map(dir, "coarse", 100, 100, -20, 150, -30, 160);
		map(dir, "fine", 100, 100, -27, 152.5, -28, 153.5);
		map(dir, "ecw", 100, 100, -27.9, 153.4, -28, 153.5); // in a corner of fine, an ECW image
		ecw(new File(dir, "ecw.map"));

		ParDoCommand.DoCommand(-1, 1905); // the map menu
		MainMenus menu = App.next(main, MainMenus.class);
		MenuTest.choose(menu, "Index Maps");
		App.yes();
		App.waitFor(() -> {
			try {
				return index().contains("/Region/fine.map");
			} catch (Exception e) {
				return false;
			}
		});

		Global.TrackingGps = false;
		MapSearch.GotoMapPosition(-27.5, 153); // world.map: map datum = WGS 84
		ParDoCommand.DoCommand(-1, 1040); // find maps: the most detailed first
		MapFind find = App.next(main, MapFind.class);
		// At 27.5 S 153 E, world, coarse and fine cover the point; ecw lies only between 27.9 and
		// 28 S.
		assertEquals(3, find.getListView().getCount());
		assertTrue(((String) find.getListView().getItemAtPosition(0)).startsWith("Region/fine.map,"));
		shadowOf(find.getListView()).performItemClick(0);
		App.waitFor(() -> loaded("fine"));

		ParDoCommand.DoCommand(-1, 1038); // previous map: less detailed
		assertTrue(loaded("coarse"));
		ParDoCommand.DoCommand(-1, 1038);
		assertTrue(loaded("world"));
		// A third step back from fine goes past world, the least detailed.
		ParDoCommand.DoCommand(-1, 1038);
		App.idle();
		assertEquals("No more maps found", MainView.btn.getText().toString());
		ParDoCommand.DoCommand(-1, 1039); // next map: more detailed
		// From world, two steps go through coarse to fine.
		ParDoCommand.DoCommand(-1, 1039);
		assertTrue(loaded("fine"));

		Global.TrackingGps = true; // a fix off the map loads the best map there
		// 25 S 155 E is off fine but inside coarse's 20..30 S, 150..160 E.
		MapMoveTest.fix(main, -25, 155, 0);
		assertTrue(loaded("coarse"));
		MapMoveTest.fix(main, -27.5, 153, 0); // still on the map: it stays
		assertTrue(loaded("coarse"));
		ParDoCommand.DoCommand(-1, 1044); // auto load a more detailed map
		MapMoveTest.fix(main, -27.5, 153.01, 0);
		assertTrue(loaded("fine"));
		// Zeroed so the next fix is not held back by the time of the last more-detailed check.
		Global.lastMoreDetailedCheckTime = 0; // where only the ECW map is more detailed, fine stays
		// Inside both ecw and fine; since ecw's image cannot be opened, fine has to stay loaded.
		MapMoveTest.fix(main, -27.95, 153.45, 0);
		assertTrue(loaded("fine"));
		assertEquals(4, Global.MapLoadedType);
	}

	/** Points the .map at an ECW image, which the engine cannot open. */
	static void ecw(File map) throws Exception {
		// Only the image line holds ".png", so only the image name changes.
		Files.writeString(map.toPath(), Files.readString(map.toPath()).replace(".png", ".ecw"));
		// An empty .ecw file exists, so the image is present but cannot be opened.
		new File(map.getPath().replace(".map", ".ecw")).createNewFile();
	}

	@Test
	public void searchRules() throws Exception {
		File app = Files.createTempDirectory("app").toFile();
		// A fresh temporary folder, so the index holds only the maps written below.
		cLib.SdAppPath(app.getPath(), app.getPath(), app.getPath() + "/Maps", app.getPath());
		new File(app, "System Files").mkdirs();
		File maps = new File(app, "Maps");
		map(maps, "a,b", 10, 10, 10, 0, 0, 10); // a comma in the name stays in the path
		map(new File(maps, "sub"), "small", 10, 10, 6, 4, 4, 6);
		new FileWriter(new File(maps, "broken.map")).close(); // no calibration: not indexed
		map(maps, "gone", 10, 10, 10, 0, 0, 10); // nor a missing image or one that does not open
		new File(maps, "gone.png").delete();
		map(maps, "ecw", 10, 10, 10, 0, 0, 10);
		ecw(new File(maps, "ecw.map"));
		map(maps, "noiwh", 10, 10, 40, 30, 30, 40); // no IWH line: the image's size
		File f = new File(maps, "noiwh.map");
		Files.writeString(f.toPath(), Files.readString(f.toPath()).replaceAll("IWH.*", ""));
		// Left 175 and right -175 make a 10-degree span across the 180th meridian.
		map(maps, "across", 10, 10, 40, 175, 30, -175); // across 180 E
		cLib.CreateMapIndexes2(maps.getPath());
		// Only noiwh covers 35 N 35 E, and only across covers longitudes 179 and -179.
		assertEquals(1, cLib.FindMaps(35, 35));
		assertEquals(1, cLib.FindMaps(35, 179));
		assertEquals(1, cLib.FindMaps(35, -179));
		cLib.freeFindMaps();
		// a,b and small cover (5, 5), and broken, gone and ecw are not indexed. The most detailed
		// map comes first.
		assertEquals(2, cLib.FindMaps(5, 5));
		assertEquals(maps + "/sub/small.map", Global.CommaReadString(cLib.getFindMaps(0), 1, ""));
		// The path ends at the last comma, because the file name itself holds one.
		assertEquals(maps + "/a,b.map", cLib.getFindMaps(1).substring(0, cLib.getFindMaps(1).lastIndexOf(',')));
		// Reading past the last result gives an empty string.
		assertEquals("", cLib.getFindMaps(2));
		cLib.freeFindMaps();
		assertEquals("", cLib.getFindMaps(0));
		assertEquals(0, cLib.FindMaps(20, 20));
		assertEquals(maps + "/sub/small.map", cLib.mmCheck4NewMap(5, 5, true)); // none loaded: the best
		assertEquals("", cLib.mmCheck4NewMap(20, 20, false));
		assertEquals(maps + "/a,b.map", cLib.SearchMaps(5, 9, 9)); // outside the small map
		assertEquals("", cLib.SearchMaps(4, 9, 9));
	}
}
