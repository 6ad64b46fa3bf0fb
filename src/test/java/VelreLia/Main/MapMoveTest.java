/*
 * Drives the map view with synthetic touches and ParDoCommand commands on the "test" map, at a 480
 * x 800 dp screen. It turns GPS tracking off, then moves the map with the move control, a drag and
 * a fling, zooms by commands and a pinch, and switches to course up and perspective using fixes.
 * It opens map information and uses "go to" from the waypoint list. After each step it checks
 * mapCx/mapCy, the zoom factor, or red and green pixels at known map positions. The helpers send
 * every event to Global.MapView and then run App.idle, so handlers finish before the next
 * assertion.
 */
package VelreLia.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static VelreLia.Main.MapTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Moving, zooming and turning the map, through the map view's gestures and commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MapMoveTest {
	@Test
	public void dragFlingArrowsZoomPinchCourseUpPerspectiveInformationAndGoTo() throws Exception {
		Main main = startOn("test");
		frame();
		tap(Global.bGpsTrackingX, Global.bGpsTrackingY); // GPS tracking off, so the map can move
		assertFalse(Global.TrackingGps);
		// The map starts unzoomed (factor 1), centred at map x 100.
		assertEquals(1, Global.sFactorX[Global.ZoomNum], 0);
		assertEquals(100, Global.mapCx);
		// The waypoint is made now, while the centre is (100, 50), so "Show on Map" later must
		// bring the view back there.
		ParDoCommand.DoCommand(-1, 1070); // a waypoint at the centre, for "go to" below

		ParDoCommand.DoCommand(-1, 1297); // map move control; its short right arrow moves 100 pixels
		frame();
		tap(Global.bR1x, Global.bR1y);
		assertEquals(200, Global.mapCx);
		ParDoCommand.DoCommand(-1, 1297);

		// Screen centre of the map window; the later gestures start from here.
		int x = Global.wMapX + Global.wMapWidth2 / 2, y = Global.wMapY + Global.wMapHeight2 / 2;
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_MOVE, t + 100, x + 18, y + 30);
		touch(MotionEvent.ACTION_MOVE, t + 200, x + 35, y + 45);
		touch(MotionEvent.ACTION_MOVE, t + 800, x + 35, y + 45); // rests, so no fling
		touch(MotionEvent.ACTION_UP, t + 900, x + 35, y + 45);
		// The map follows the finger. A drag of (+35, +45) screen pixels at factor 1 moves the
		// centre from (200, 50) to (200 − 35, 50 − 45) = (165, 5).
		assertEquals(165, Global.mapCx);
		assertEquals(5, Global.mapCy);
		Bitmap s = frame();
		// The red block's edge lies between map x 189 and 190, so the drawing agrees with the new
		// centre.
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));

		ParDoCommand.DoCommand(-1, 1030);
		assertEquals(0.667, Global.sFactorX[Global.ZoomNum], 1e-3);
		ParDoCommand.DoCommand(-1, 1031);
		ParDoCommand.DoCommand(-1, 1100); // 200 %
		// The factor is the inverse of the percentage: 200 % gives 0.5.
		assertEquals(0.5, Global.sFactorX[Global.ZoomNum], 0);
		s = frame();
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));
		pinch(x, y); // fingers apart: one step further in
		// One step beyond 0.5 in the zoom list is 0.4.
		assertEquals(0.4, Global.sFactorX[Global.ZoomNum], 0);

		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_MOVE, t + 10, x - 60, y);
		// 120 pixels in 20 ms is fast enough to fling. The wait ends once the drift has carried
		// mapCx past 250 and DrawMapOnly is clear.
		touch(MotionEvent.ACTION_UP, t + 20, x - 120, y); // fling to the left: the map moves right
		App.waitFor(() -> Global.mapCx > 250 && !Global.DrawMapOnly);

		// course up, tracking a fix heading east at map pixel (150, 5): east is up
		ParDoCommand.DoCommand(-1, 1249);
		// Tracking is back on, so the fix below centres the map on itself.
		tap(Global.bGpsTrackingX, Global.bGpsTrackingY);
		assertTrue(Global.TrackingGps);
		fix(main, -27.05, 153.5, 90);
		// A heading of 90 in course up turns the map by 360 − 90 = 270.
		assertEquals(270, Global.MapRotation);
		s = frame();
		// The same red and green map pixels are still found after the 270° turn.
		assertEquals(RED, at(s, 190, 5));
		assertEquals(GREEN, at(s, 189, 5));

		ParDoCommand.DoCommand(-1, 1251); // perspective
		fix(main, -27.05, 153.5, 90);
		s = frame();
		// The perspective command sets ppf to 1.5.
		assertEquals(1.5, Global.ppf, 0);
		assertEquals(GREEN, s.getPixel(s.getWidth() / 2 + 60, Global.wMapY + Global.wMapHeight2 - 5));

		ParDoCommand.DoCommand(-1, 1041);
		App.next(main, MapInformation.class);

		// go to position: "Show on Map" in the waypoint list
		ParDoCommand.DoCommand(-1, 1110);
		wpList w = App.next(main, wpList.class);
		// Selects the waypoint made earlier; menu item 3 is the "Show on Map" action.
		shadowOf(w.getListView()).performItemClick(0);
		w.onMenuItemSelected(0, new RoboMenuItem(3));
		assertEquals(100, Global.mapCx);
		assertEquals(50, Global.mapCy);

		int threads = Thread.activeCount(); // touches start no thread
		for (int k = 0; k < 20; k++)
			touch(MotionEvent.ACTION_MOVE, SystemClock.uptimeMillis(), x, y);
		// Five threads of slack allow for threads that other parts start meanwhile.
		assertTrue(Thread.activeCount() < threads + 5);
	}

	/**
	 * A single-pointer event whose down time equals its event time.
	 */
	static void touch(int action, long t, float x, float y) {
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		App.idle();
	}

	/**
	 * A down and an up 50 ms apart at the same point, with no movement between.
	 */
	static void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_UP, t + 50, x, y);
	}

	/**
	 * Each step is {action, pointer count, half-spread}. The two pointers sit on either side of
	 * (x, y), and the spread grows from 25 to 60 pixels on each side. Shifting by 8 puts pointer
	 * index 1 into the POINTER_DOWN/UP action.
	 */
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
			// The down time is the previous step's t and the event time 50 ms later, so the events
			// are evenly spaced.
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
		// The current time keeps each fix newer than the one before.
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		App.idle();
	}
}
