package VelreLia.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opening maps through the program's screens; the helpers the map tests share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapTest {
	/**
	 * Opaque ARGB values, as Bitmap.getPixel returns them.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	@Test
	public void opensMapsAtStartFromTheFileBrowserAndRecentMapsAndGoesOnWithoutImage() throws Exception {
		Main main = startOn("test");
		assertEquals(4, Global.MapLoadedType);
		assertEquals(200, Global.ImageWidth);
		Bitmap s = frame();
		// Map pixel (150, 50) is in the green area, and (190, 5) is inside the red block.
		assertEquals(GREEN, at(s, 150, 50));
		assertEquals(RED, at(s, 190, 5));

		ParDoCommand.DoCommand(-1, 1205); // load map: the file browser in the map folder
		App.pick(App.next(main, AndroidFileBrowser.class), "world.map");
		App.waitFor(() -> Global.ImageWidth == 720);
		assertEquals(Global.MapFilePath + "/world.map", Global.MapFileName);
		assertEquals(0xFF9CC3E7, at(frame(), 360, 150)); // the placeholder world (RGB 565)

		ParDoCommand.DoCommand(-1, 1908); // recent maps: world.map, test.map
		MruMapList m = App.next(main, MruMapList.class);
		// Item 1 is test.map, because world.map was opened last.
		shadowOf(m.getListView()).performItemClick(1);
		App.waitFor(() -> Global.ImageWidth == 200);
		assertEquals(RED, at(frame(), 190, 5));

		// a .map whose image is gone opens nothing and shows "Map Image not Loaded"
		new File(Global.MapFilePath, "test.png").delete();
		ParDoCommand.DoCommand(-1, 1205);
		App.pick(App.next(main, AndroidFileBrowser.class), "test.map");
		App.waitFor(() -> Global.MapLoadedType == 0);
		s = frame();
		// On this row, more than 10 pixels with red below 100 count as drawn text.
		int dark = 0, y = Global.wMapY + Global.wMapHeight2 / 2 - 75;
		for (int x = 0; x < s.getWidth(); x++)
			dark += Color.red(s.getPixel(x, y)) < 100 ? 1 : 0;
		assertTrue("no \"" + rs.NoMapImage + "\" drawn", dark > 10);
		ParDoCommand.DoCommand(-1, 1908); // and the program goes on: world.map again
		// The failed test.map now heads the list, so item 1 is world.map, which the 720-pixel
		// width confirms.
		shadowOf(App.next(main, MruMapList.class).getListView()).performItemClick(1);
		App.waitFor(() -> Global.MapLoadedType == 4);
		assertEquals(720, Global.ImageWidth);
	}

	/** Opens the program with the test map dir/name.map as the last map. */
	static Main startOn(String name) throws Exception {
		File maps = new File(Environment.getExternalStorageDirectory(), "VelreLia/Maps");
		Global.InternalFilePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		// The last map is saved before start, so Main opens it at start-up, as the assertion below
		// checks.
		Global.LastMap = makeMap(maps, name, "WGS 84");
		MySettings.SaveLastMapCfg();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Main m = App.start();
		assertEquals(maps + "/" + name + ".map", Global.MapFileName);
		return m;
	}

	/**
	 * Draws a frame as the view's draw loop finally does: it clears the stop flag that gestures
	 * set and refines draft draw levels down to 1.
	 */
	static Bitmap frame() {
		MainView.setExitPaint(false);
		Global.DrawLevel = 1;
		return App.draw();
	}

	/** The colour of the drawn view where it shows map pixel (x, y). */
	static int at(Bitmap s, int x, int y) {
		// Argument 1 gives the screen x offset and 2 gives the y offset, each added to the map
		// view's origin.
		return s.getPixel(Global.wMapX + Global.RotateXYmap2Screen(x, y, 1), Global.wMapY + Global.RotateXYmap2Screen(x, y, 2));
	}
	/**
	 * Writes dir/name.map and dir/name.png: 200 x 100 pixels from 27 S 152 E to 28 S 154 E in
	 * `datum`, green with a red 10 x 10 block at the top right (map pixels 190..199, 0..9).
	 * Line 3 names the image by a Windows path, as desktop-made maps do.
	 */
	static String makeMap(File dir, String name, String datum) throws Exception {
		dir.mkdirs();
		Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GREEN);
		// i % 10 gives columns 190..199 and i / 10 gives rows 0..9: 100 red pixels.
		for (int i = 0; i < 100; i++)
			b.setPixel(190 + i % 10, i / 10, Color.RED);
		try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		File f = new File(dir, name + ".map");
		try (FileWriter w = new FileWriter(f)) {
			// 200 x 100 pixels span 2 x 1 degrees, 0.01 degree per pixel, so map pixel (100, 50)
			// is 27.5 S 153 E.
			w.write("VelreLia Map Data File Version 2.2\r\n" + name + "\r\nC:\\Maps\\" + name + ".png\r\n1 ,Map Code,\r\n"
					+ datum + ",WGS 84,0.0000,0.0000,WGS 84\r\nReserved 1\r\nReserved 2\r\nMagnetic Variation,,,E\r\n"
					+ "Map Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
					+ "Point01,xy,0,0,in, deg,27,0.0,S,152,0.0,E, grid,,,,N\r\n"
					+ "Point02,xy,200,100,in, deg,28,0.0,S,154,0.0,E, grid,,,,N\r\nIWH,Map Image Width/Height,200,100\r\n");
		}
		return f.getPath();
	}
}
