package VelreLia.Main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map jobs, through the program's own screens and commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapTest {
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

	@Test
	public void opensTheLastMapAtStartFromTheFileBrowserAndFromRecentMaps() throws Exception {
		Main main = startOn("test");
		assertEquals(4, Global.MapLoadedType);
		assertEquals(200, Global.ImageWidth);
		Bitmap s = App.draw();
		assertEquals(GREEN, at(s, 150, 50));
		assertEquals(RED, at(s, 190, 5));

		ParDoCommand.DoCommand(-1, 1205); // load map: the file browser in the map folder
		AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class, next(main)).setup().get();
		ListView l = b.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals("world.map"))
				shadowOf(l).performItemClick(i);
		App.waitFor(() -> Global.ImageWidth == 720);
		assertEquals(Global.MapFilePath + "/world.map", Global.MapFileName);
		assertEquals(0xFF9CC6E6, at(App.draw(), 360, 150)); // the placeholder world (RGB 565)

		ParDoCommand.DoCommand(-1, 1908); // recent maps: world.map, test.map
		MruMapList m = Robolectric.buildActivity(MruMapList.class, next(main)).setup().get();
		shadowOf(m.getListView()).performItemClick(1);
		App.waitFor(() -> Global.ImageWidth == 200);
		assertEquals(RED, at(App.draw(), 190, 5));
	}

	@Test
	public void mapWithoutImageShowsNoMapAndTheProgramGoesOn() throws Exception {
		startOn("test");
		new File(Global.MapFilePath, "test.png").delete();
		Map.OpenMap(Global.MapFilePath + "/test.map");
		assertEquals(0, Global.MapLoadedType);
		Bitmap s = App.draw();
		int dark = 0, y = Global.wMapY + Global.wMapHeight2 / 2 - 75;
		for (int x = 0; x < s.getWidth(); x++)
			dark += Color.red(s.getPixel(x, y)) < 100 ? 1 : 0;
		assertTrue("no \"" + rs.NoMapImage + "\" drawn", dark > 10);
		Map.OpenMap(Global.MapFilePath + "/world.map");
		assertEquals(4, Global.MapLoadedType);
	}

	@Test
	public void dragFlingArrowsZoomPinchCourseUpPerspectiveAndInformation() throws Exception {
		Main main = startOn("test");
		App.draw();
		tap(Global.bGpsTrackingX, Global.bGpsTrackingY); // GPS tracking off, so the map can move
		assertFalse(Global.TrackingGps);
		assertEquals(1, Global.sFactorX[Global.ZoomNum], 0);
		assertEquals(100, Global.mapCx);

		ParDoCommand.DoCommand(-1, 1297); // map move control; its short right arrow moves 100 pixels
		App.draw();
		tap(Global.bR1x, Global.bR1y);
		assertEquals(200, Global.mapCx);
		ParDoCommand.DoCommand(-1, 1297);

		int x = Global.wMapX + Global.wMapWidth2 / 2, y = Global.wMapY + Global.wMapHeight2 / 2;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_MOVE, t + 100, x + 8, y + 30);
		touch(MotionEvent.ACTION_MOVE, t + 200, x + 15, y + 45);
		touch(MotionEvent.ACTION_UP, t + 900, x + 15, y + 45);
		assertEquals(185, Global.mapCx);
		assertEquals(5, Global.mapCy);
		Bitmap s = App.draw();
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));

		ParDoCommand.DoCommand(-1, 1030);
		assertEquals(1.333, Global.sFactorX[Global.ZoomNum], 1e-3);
		ParDoCommand.DoCommand(-1, 1031);
		ParDoCommand.DoCommand(-1, 1100); // 200 %
		assertEquals(0.5, Global.sFactorX[Global.ZoomNum], 0);
		s = App.draw();
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));
		pinch(x, y); // fingers apart: one step further in
		assertEquals(0.4, Global.sFactorX[Global.ZoomNum], 0);

		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_MOVE, t + 10, x - 60, y);
		touch(MotionEvent.ACTION_UP, t + 20, x - 120, y); // fling to the left: the map moves right
		App.waitFor(() -> Global.mapCx > 250 && !Global.DrawMapOnly);

		// course up, tracking a fix heading east at map pixel (150, 5): east is up
		ParDoCommand.DoCommand(-1, 1249);
		tap(Global.bGpsTrackingX, Global.bGpsTrackingY);
		assertTrue(Global.TrackingGps);
		fix(main, -27.05, 153.5, 90);
		assertEquals(270, Global.MapRotation);
		s = App.draw();
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));

		ParDoCommand.DoCommand(-1, 1251); // perspective
		fix(main, -27.05, 153.5, 90);
		s = App.draw();
		assertEquals(1.5, Global.ppf, 0);
		assertEquals(GREEN, s.getPixel(s.getWidth() / 2, Global.wMapY + Global.wMapHeight2 - 5));

		ParDoCommand.DoCommand(-1, 1041);
		assertEquals(MapInformation.class.getName(), next(main).getComponent().getClassName());
	}

	/** Opens the program with the test map dir/name.map as the last map. */
	static Main startOn(String name) throws Exception {
		File maps = new File(Environment.getExternalStorageDirectory(), "VelreLia/Maps");
		Global.InternalFilePath = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
		Global.LastMap = makeMap(maps, name, "WGS 84");
		MySettings.SaveLastMapCfg();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Main m = App.start();
		assertEquals(maps + "/" + name + ".map", Global.MapFileName);
		return m;
	}

	static Intent next(Main main) {
		App.idle();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The colour of the drawn view where it shows map pixel (x, y). */
	static int at(Bitmap s, int x, int y) {
		return s.getPixel(Global.wMapX + Global.RotateXYmap2Screen(x, y, 1), Global.wMapY + Global.RotateXYmap2Screen(x, y, 2));
	}

	static void touch(int action, long t, float x, float y) {
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		App.idle();
	}

	static void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_UP, t + 50, x, y);
	}

	static void pinch(int x, int y) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		long t = SystemClock.uptimeMillis();
		int[][] steps = { { MotionEvent.ACTION_DOWN, 1, 25 }, { MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, 25 },
				{ MotionEvent.ACTION_MOVE, 2, 60 }, { MotionEvent.ACTION_POINTER_UP | 1 << 8, 2, 60 },
				{ MotionEvent.ACTION_UP, 1, 60 } };
		for (int[] st : steps) {
			MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			c[0].x = x - st[2];
			c[1].x = x + st[2];
			c[0].y = c[1].y = y;
			Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t += 50, st[0], st[1], p, c, 0, 0, 1, 1, 0, 0, 0, 0));
			App.idle();
		}
	}

	/** A GPS fix (WGS 84) moving at 10 m/s with the given true heading. */
	static void fix(Main main, double lat, double lon, float heading) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setBearing(heading);
		l.setSpeed(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		App.idle();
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
		for (int i = 0; i < 100; i++)
			b.setPixel(190 + i % 10, i / 10, Color.RED);
		try (FileOutputStream o = new FileOutputStream(new File(dir, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		File f = new File(dir, name + ".map");
		try (FileWriter w = new FileWriter(f)) {
			w.write("VelreLia Map Data File Version 2.2\r\n" + name + "\r\nC:\\Maps\\" + name + ".png\r\n1 ,Map Code,\r\n"
					+ datum + ",WGS 84,0.0000,0.0000,WGS 84\r\nReserved 1\r\nReserved 2\r\nMagnetic Variation,,,E\r\n"
					+ "Map Projection,Latitude/Longitude,PolyCal,No,AutoCalOnly,No,BSBUseWPX,No\r\n"
					+ "Point01,xy,0,0,in, deg,27,0.0,S,152,0.0,E, grid,,,,N\r\n"
					+ "Point02,xy,200,100,in, deg,28,0.0,S,154,0.0,E, grid,,,,N\r\nIWH,Map Image Width/Height,200,100\r\n");
		}
		return f.getPath();
	}
}
