/*
 * Tests the route features the way a user reaches them: toolbar buttons tapped on the drawn map,
 * ParDoCommand command numbers, the route list and its menus, and the save and file-browser
 * screens. start launches the program afresh on the test map. route, row, menu, pick and value are
 * shared helpers, and ProgramTest also calls start. Checks read the route back from cLib, or read
 * the pixels of a drawn screen, the list rows, or the values shown in the page boxes.
 */
package VelreLia.Main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The route features, through the program's own screens and commands (test map: 27-28 S, 152-154 E). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RouteTest {
	@Test
	public void buildARouteWithTheToolbarAndDrawIt() throws Exception {
		Main main = start();
		cLib.rtClearRoute();
		App.draw();
		MapMoveTest.tap(Global.bGpsTrackingX, Global.bGpsTrackingY); // tracking off: the toolbar shows
		ParDoCommand.DoCommand(-1, 1299);
		App.draw();
		// Each point is placed at the map centre set just before its tap. The third point uses the
		// insert button, which puts it on the closest leg, between the first two.
		int[][] at = { { 40, 80 }, { 160, 80 }, { 100, 20 } }; // the last one is inserted between
		for (int[] p : at) {
			Global.mapCx = p[0];
			Global.mapCy = p[1];
			MapMoveTest.tap(p == at[2] ? Global.bIRWx : Global.bARWx, Global.bARWy);
		}
		assertEquals(3, cLib.rtGetRouteNumWp());
		// The inserted point is now index 1, at map x 100.
		assertEquals(100, cLib.LatLon2x(cLib.rtGetRouteWpLat(1), cLib.rtGetRouteWpLon(1)));
		// The second point added has moved to index 2 but keeps the name RP002 it got when it was
		// added.
		assertEquals("RP002", cLib.rtGetWpName(2));

		Bitmap s = App.draw();
		assertEquals(Global.RouteWpColor, MapTest.at(s, 37, 83)); // the point's circle
		// 70, 50 is the midpoint between 40, 80 and 100, 20, so it lies on the leg to the inserted
		// point.
		assertEquals(Global.RouteLineColor, MapTest.at(s, 70, 50)); // the leg to the inserted point
		// The name's box lies to the right of the point at 160, 80, by the point's size plus 5
		// density-scaled pixels.
		int label = MapTest.at(s, 160 + Global.RouteWpSize + (int) (5 * Global.Density), 80);
		assertTrue(Color.red(label) > 150 && Color.blue(label) > 150); // the name's light box

		// The save-route and save buttons each open their screen. The clear button asks first, and
		// the question is answered yes.
		MapMoveTest.tap(Global.bSRWx, Global.bSRWy);
		App.next(main, rt2List.class);
		MapMoveTest.tap(Global.bSRx, Global.bSRy);
		App.next(main, rt2Save.class);
		MapMoveTest.tap(Global.bCRx, Global.bCRy);
		App.yes();
		assertEquals(0, cLib.rtGetRouteNumWp());
		// With the route gone, the first point's spot shows the map's green again.
		assertEquals(MapTest.GREEN, MapTest.at(App.draw(), 37, 83));
		MapMoveTest.tap(Global.bRQx, Global.bRQy);
		assertFalse(Global.DrawRouteCreateToolbar);
	}

	@Test
	public void routeListShowsLegsAndTotalEditsDeletesAndGoesToAPoint() throws Exception {
		Main main = start();
		// Three points give four list rows: one per point and a total row.
		route(-27.2, 152.5, -27.2, 153, -27.5, 153);
		ParDoCommand.DoCommand(-1, 1125);
		rt2List l = App.next(main, rt2List.class);
		ListView v = l.getListView();
		assertEquals(4, v.getCount());
		double leg = cLib.CircleDistanceMeters(-27.2, 152.5, -27.2, 153), total = leg + cLib.CircleDistanceMeters(-27.2, 153, -27.5, 153);
		assertEquals("RP002", row(v, 1, R.id.rt2list2));
		String text = row(v, 1, R.id.rt2list3);
		// A point's row shows its position, then " | ", then the length of the leg from the
		// previous point.
		assertTrue(text, text.startsWith(cLib.GetPosition(-27.2, 153, Global.mmPositionFormat, 2) + " | "));
		assertTrue(text, text.endsWith(ParGetValue.Distance2String(-1, leg, 2) + " " + ParGetValue.Units));
		assertEquals(ParGetValue.Distance2String(-1, total, 2) + " " + ParGetValue.Units, row(v, 3, R.id.rt2list3));

		menu(v, 1, 1); // Edit Properties
		Intent i = shadowOf(l).getNextStartedActivityForResult().intent;
		rt2WpEdit e = Robolectric.buildActivity(rt2WpEdit.class, i).setup().get();
		// -27.2 degrees is shown as -27 degrees 12.0000 minutes.
		assertEquals("-27 12.0000", ((EditText) e.findViewById(R.id.rt2_wp_lat)).getText().toString());
		((EditText) e.findViewById(R.id.rt2_name)).setText("Trip");
		((EditText) e.findViewById(R.id.rt2_wp_name)).setText("Bridge");
		((EditText) e.findViewById(R.id.rt2_wp_lat)).setText("-27 30.0000");
		((EditText) e.findViewById(R.id.rt2_wp_lon)).setText("153 06.0000");
		e.findViewById(R.id.rt2_wp_save).performClick();
		assertEquals("Trip", cLib.rtGetRouteName());
		assertEquals("Bridge", cLib.rtGetWpName(1));
		assertEquals(-27.5, cLib.rtGetRouteWpLat(1), 1e-9);
		// -27 30.0000 is -27.5, and 153 06.0000 is 153.1.
		assertEquals(153.1, cLib.rtGetRouteWpLon(1), 1e-9);

		menu(v, 0, 2); // Delete Waypoint: the points after it move up
		App.yes();
		assertEquals(2, cLib.rtGetRouteNumWp());
		// Deleting point 0 moves Bridge up to row 0.
		assertEquals("Bridge", row(v, 0, R.id.rt2list2));
		assertEquals(3, v.getCount()); // the list shrinks with the route
		shadowOf(v).populateItems();
		// Row 2 is now the total row.
		v.getChildAt(2).performLongClick(); // the total row has no waypoint menu
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		menu(v, 1, 0); // Show on Map
		assertEquals(cLib.LatLon2x(-27.5, 153), Global.mapCx);
		assertEquals(cLib.LatLon2y(-27.5, 153), Global.mapCy);
		// Show on Map centres the map on the point and closes the list.
		assertTrue(l.isFinishing());
	}

	@Test
	public void saveLoadRt2ChooseARouteOfAnRteFileAndReloadItAtStart() throws Exception {
		Main main = start();
		route(-27.2, 152.5, -27.2, 153);
		// The commas in the names check that saving and loading keep them inside their fields.
		cLib.rtSetRouteName("My, Route");
		cLib.rtSetWaypointName(0, "A, B");
		ParDoCommand.DoCommand(-1, 1124);
		rt2Save s = App.next(main, rt2Save.class);
		((EditText) s.findViewById(R.id.rtx_filename)).setText("trip.rt2");
		s.findViewById(R.id.rtx_save).performClick();
		cLib.rtClearRoute();
		// Load Route File with trip.rt2 replaces the cleared route with the saved one.
		pick(main, "trip.rt2");
		assertEquals("My, Route", cLib.rtGetRouteName());
		assertEquals("A, B", cLib.rtGetWpName(0));
		assertEquals(-27.2, cLib.rtGetRouteWpLat(0), 1e-6);
		assertEquals(152.5, cLib.rtGetRouteWpLon(0), 1e-6);

		try (FileWriter w = new FileWriter(new File(Global.DataFilePath, "b.rte"))) {
			w.write("VelreLia Route File Version 1.0\r\nEuropean 1950\r\nReserved 1\r\nReserved 2\r\n"
					+ "R,5,First,,255\r\nW,5,1,1,A,-27.1,152.1,0\r\n"
					+ "R,7,Second,,255\r\nW,7,1,2,B,-27.3,152.3,0\r\nW,7,2,3,C,-27.4,152.4,0\r\n");
		}
		AndroidFileBrowser b = pick(main, "b.rte");
		// An .rte file holding several routes opens a list of them. Item 1 is the second route,
		// numbered 7.
		MainMenus m = Robolectric.buildActivity(MainMenus.class, shadowOf(b).getNextStartedActivity()).setup().get();
		shadowOf(m.getListView()).performItemClick(1);
		assertEquals("Second", cLib.rtGetRouteName());
		assertEquals("C", cLib.rtGetWpName(1));
		assertEquals(-27.4001653, cLib.rtGetRouteWpLat(1), 1e-6); // European 1950 -27.4, 152.4 in WGS 84
		assertEquals(152.4012856, cLib.rtGetRouteWpLon(1), 1e-6);

		cLib.rtClearRoute(); // the program starts again
		Global.StartingUp = true;
		// Starting again brings back the route last loaded.
		App.start();
		assertEquals("Second", cLib.rtGetRouteName());
		assertEquals(2, cLib.rtGetRouteNumWp());
	}

	@Test
	public void navigateForwardAndReversedWithArrivalSounds() throws Exception {
		Main main = start();
		route(-27.2, 152.5, -27.2, 153, -27.5, 153);
		// Reads SoundManager's private mSoundPool, so its shadow can report which sound files were
		// played.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		String sounds = Global.sdAppPath + "/Sound Files/";
		// A fix 0.1 degree north of the first point, heading south.
		MapMoveTest.fix(main, -27.1, 152.5, 180);
		ParDoCommand.DoCommand(-1, 1060);
		assertEquals("RP001", Global.navName);
		double toP0 = cLib.CircleDistanceMeters(-27.1, 152.5, -27.2, 152.5);
		// Box 311 shows the distance to the active point. Box 251 shows that distance plus the
		// rest of the route. Both must match within 100 m.
		assertEquals(toP0, value(311), 100);
		assertEquals(toP0 + cLib.rtRouteDistance(0, false), value(251), 100);
		// 1064 steps to the next point and 1065 steps back.
		ParDoCommand.DoCommand(-1, 1064);
		assertEquals(1, rt2Unit.RouteActiveWp);
		ParDoCommand.DoCommand(-1, 1065);
		assertEquals(0, rt2Unit.RouteActiveWp);

		// Reaching point 0 makes point 1 active and plays the end-of-leg sound.
		MapMoveTest.fix(main, -27.2, 152.5, 90);
		assertEquals(1, rt2Unit.RouteActiveWp);
		assertTrue(shadowOf((SoundPool) f.get(null)).wasPathPlayed(sounds + "route_end_of_leg.wav"));
		MapMoveTest.fix(main, -27.2, 153, 180);
		// Reaching the last point ends navigation and plays the route-end sound.
		MapMoveTest.fix(main, -27.5, 153, 180);
		assertFalse(Global.IsNavigating);
		assertTrue(shadowOf((SoundPool) f.get(null)).wasPathPlayed(sounds + "route_end.wav"));

		ParDoCommand.DoCommand(-1, 1061); // reversed: from the last point back to the first
		assertEquals(2, rt2Unit.RouteActiveWp);
		// In reverse, the distance left from point 2 is the whole route back to point 0.
		assertEquals(cLib.rtRouteDistance(2, true), value(251), 100);
		double total = cLib.rtRouteDistance(0, false); // the whole route, in the box and the list
		assertEquals(total, value(250), 100);
		ParDoCommand.DoCommand(-1, 1125);
		ListView v = App.next(main, rt2List.class).getListView();
		assertEquals(ParGetValue.Distance2String(-1, total, 2) + " " + ParGetValue.Units, row(v, 3, R.id.rt2list3));
		// In reverse, the next point is index 1, RP002.
		ParDoCommand.DoCommand(-1, 1064);
		assertEquals("RP002", Global.navName);
		// 1062 stops navigation and clears the active point to -1.
		ParDoCommand.DoCommand(-1, 1062);
		assertFalse(Global.IsNavigating);
		assertEquals(-1, rt2Unit.RouteActiveWp);
	}

	/** Starts the program afresh (as a new process would) on the test map. */
	static Main start() throws Exception {
		// StartingUp makes the launch run the start-up steps, as a new process would.
		Global.StartingUp = true;
		Global.TrackingGps = true;
		return MapTest.startOn("test");
	}

	/** Replaces the route with points given as lat, lon pairs. */
	static void route(double... ll) {
		// Clears first, so only the given points remain.
		cLib.rtClearRoute();
		for (int i = 0; i < ll.length; i += 2)
			cLib.rtAddWp2Route(ll[i], ll[i + 1]);
	}

	static String row(ListView v, int i, int id) {
		// Builds row i from the adapter rather than reading a shown view, so rows that are off
		// screen can be checked too.
		View r = v.getAdapter().getView(i, null, v);
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	/** Long-presses row i of the route list and picks item k of its menu. */
	static void menu(ListView v, int i, int k) {
		// populateItems lays out the rows so the click has a view. Item k of the dialog is then
		// clicked, and queued work is run.
		shadowOf(v).populateItems();
		shadowOf(v).performItemClick(i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(k);
		App.idle();
	}

	/** Picks a file of the route file browser (Load Route File). */
	static AndroidFileBrowser pick(Main main, String name) {
		ParDoCommand.DoCommand(-1, 1212);
		AndroidFileBrowser b = App.next(main, AndroidFileBrowser.class);
		ListView l = b.getListView();
		// Clicks every row whose text is name, then returns the browser so the caller can follow
		// the screens it starts.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals(name))
				shadowOf(l).performItemClick(i);
		return b;
	}

	/** The number shown in the first box of the pages with this value code, in metres. */
	static double value(int code) {
		for (int i = 0; i < Parameters.NumNavPar; i++)
			if (cLib.Code(i).equals("" + code)) {
				// The first word of the box text is the number. Values in km are turned into
				// metres; others are used as shown.
				String s = ParGetValue.GetBoxValue(i).split(" ")[0];
				return Global.Value(s) * (ParGetValue.Units.equals("km") ? 1000 : 1);
			}
		throw new AssertionError("no box " + code);
	}
}
