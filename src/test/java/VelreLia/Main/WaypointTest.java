/*
 * Drives the waypoint features through the program's commands, screens, simulated GPS fixes and
 * SMS broadcasts, then checks the engine's store, the list screens and the drawn map. Each test
 * first calls start, which resets the start-up and GPS flags and opens Main on the test map,
 * keeping that Main in a static field used by the helpers and fix calls. Screens started for a
 * result are built by the test from the started intent. Their results are handed back to the list
 * with receiveResult, because Robolectric does not perform that round trip by itself.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The waypoint features, through the program's own screens and commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class WaypointTest {
	/**
	 * The running Main from the latest start. The restart test assigns it again.
	 */
	static Main main;

	/** Starts the program afresh (start-up runs again, no GPS fix yet) on the test map: 27 S 152 E to 28 S 154 E. */
	static void start() throws Exception {
		Global.StartingUp = true;
		Global.GpsActive = false;
		// With tracking on, the create command uses the GPS fix once one arrives, which the first
		// test relies on.
		Global.TrackingGps = true;
		Global.ActivePageNumber = Global.NewPageNumber = 1;
		main = MapTest.startOn("wp");
	}

	/**
	 * Creates a waypoint in the default colour and names it. The index is returned unchecked, and
	 * it is -1 once the store is full.
	 */
	static int wp(String name, double lat, double lon) {
		int i = cLib.createWaypoint(lat, lon, -777, Global.DefaultWpColor, "");
		cLib.wpSetWaypointName(i, name);
		return i;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idle after each click so that posted work and any dialog it opens are ready before the
		// next step.
		App.idle();
	}

	/** Taps a row of a list screen and chooses an entry of the menu it opens. */
	static void menu(ListActivity a, int row, int entry) {
		ListView l = a.getListView();
		// populateItems lays out the rows so that getChildAt returns a view. The row number is
		// then passed as both the position and the id.
		shadowOf(l).populateItems();
		l.performItemClick(l.getChildAt(row), row, row);
		App.idle();
		// The row's menu is the latest dialog, and entry is the position of the choice in it.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		App.idle();
	}

	/** The rows of a list screen, as shown, joined by '|'. */
	static String rows(ListActivity a, int id) {
		ListView l = a.getListView();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getCount(); i++)
			s.append(i > 0 ? "|" : "").append(((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText());
		return s.toString();
	}

	/** Pixels near `colour` in a rectangle (near black: dark ones). */
	static int count(Bitmap s, int colour, int x0, int y0, int w, int h) {
		int n = 0;
		// The rectangle is clipped to the bitmap, so callers may pass areas partly off screen.
		for (int x = Math.max(x0, 0); x < Math.min(x0 + w, s.getWidth()); x++)
			for (int y = Math.max(y0, 0); y < Math.min(y0 + h, s.getHeight()); y++) {
				int c = s.getPixel(x, y);
				// The distance is the sum of the three channel differences. Black takes the wide
				// bound 200, catching any dark pixel, while other colours take a narrow 24.
				int d = Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
						+ Math.abs(Color.blue(c) - Color.blue(colour));
				n += d < (colour == Color.BLACK ? 200 : 24) ? 1 : 0;
			}
		return n;
	}

	@Test
	public void createAtMapCentreAndGpsPositionByCommandAndPageButtonShownWithName() throws Exception {
		start();
		ParDoCommand.DoCommand(-1, 1070); // map centre: map pixel (100, 50)
		assertEquals("Waypoint Created", App.message());
		// With no fix yet, the waypoint goes at the map centre: 100 pixels east and 50 south of 27
		// S 152 E, at 100 pixels a degree.
		assertEquals(-27.5, cLib.wpGetLat(0), 1e-9);
		assertEquals(153, cLib.wpGetLon(0), 1e-9);
		cLib.wpSetWaypointName(0, "Camp");
		cLib.wpSetWaypointDescription(0, "Tent");
		Global.ShowWpDesc = true;
		Bitmap s = App.draw();
		Global.ShowWpDesc = false;
		// The screen point is the waypoint's map pixel rotated to the screen and offset by the
		// map's origin. The symbol colour is checked 3 pixels right of and below it.
		int x = Global.wMapX + Global.RotateXYmap2Screen(100, 50, 1), y = Global.wMapY + Global.RotateXYmap2Screen(100, 50, 2);
		assertEquals(Global.DefaultWpColor, s.getPixel(x + 3, y + 3));
		Paint p = new Paint();
		p.setTextSize(Global.WpNameSize);
		// The name box starts WpSize plus 6 density-scaled pixels right of the symbol and is
		// centred on the waypoint's row. The description box sits one text height below that.
		int th = Global.TextHeight(p, "Camp"), tx = x + Global.WpSize + 6 * (int) Global.Density;
		assertTrue("name", count(s, Color.BLACK, tx, y - th / 2, 50, th) > 5);
		assertTrue("description", count(s, Color.BLACK, tx, y + th, 50, th) > 5);

		MapMoveTest.fix(main, -27.25, 152.5, 0); // GPS tracking: at the fix
		// Now that a fix has arrived with tracking on, the same command places the waypoint at the
		// GPS position instead of the map centre.
		ParDoCommand.DoCommand(-1, 1070);
		assertEquals(-27.25, cLib.wpGetLat(1), 1e-9);
		assertEquals(152.5, cLib.wpGetLon(1), 1e-9);

		File pa1 = new File(Global.sdAppPath, "wp.pa1");
		// A one-page layout with a map and a button labelled Waypoint for the same command. The
		// tap at design point 240, 750 is expected to hit that button, and the third waypoint
		// shows it ran the command.
		Files.write(pa1.toPath(), "design,480,800\npage,1,Map\nmap,1,0,0,0,480,700,2\nbb,1,1070,0,700,480,100,2,Waypoint\n".getBytes());
		Parameters.OpenParFile(pa1.getPath());
		App.draw();
		MapMoveTest.tap(Parameters.scx(240), Parameters.scy(750));
		assertEquals(3, cLib.wpNumWaypoints());
	}

	@Test
	public void listAllNearestFirstSearchGoToNavigateDelete() throws Exception {
		start();
		// Three waypoints placed so that the name order, the search results and the nearest-first
		// order all differ.
		int zulu = wp("Zulu hut", -27.5, 153), hut = wp("Hut 2", -27.6, 153.2), bravo = wp("Bravo", -27.1, 152.2);
		ParDoCommand.DoCommand(-1, 1110);
		wpList l = App.next(main, wpList.class);
		assertEquals("Waypoint List   (3 wps)", l.getTitle());
		assertEquals("Bravo|Hut 2|Zulu hut", rows(l, R.id.wplist2));
		type(l, R.id.wp_search_string, "hut");
		((CheckBox) l.findViewById(R.id.wp_left)).setChecked(false);
		click(l, R.id.wp_search);
		assertEquals("Hut 2|Zulu hut", rows(l, R.id.wplist2));
		((CheckBox) l.findViewById(R.id.wp_left)).setChecked(true);
		click(l, R.id.wp_search);
		assertEquals("Hut 2", rows(l, R.id.wplist2));
		// An empty search restores the full list before the row menu is used.
		type(l, R.id.wp_search_string, "");
		click(l, R.id.wp_search);
		menu(l, 0, 0); // Bravo: show on map
		// Showing a waypoint on the map stops GPS tracking, centres the map on the waypoint and
		// closes the list.
		assertFalse(Global.TrackingGps);
		assertEquals(cLib.LatLon2x(-27.1, 152.2), Global.mapCx);
		assertEquals(cLib.LatLon2y(-27.1, 152.2), Global.mapCy);
		assertTrue(l.isFinishing());

		ParDoCommand.DoCommand(-1, 537); // nearest first, from the map centre
		l = App.next(main, wpList.class);
		// The map centre is now at Bravo, so Bravo comes first, then Zulu hut, then Hut 2, which
		// is further south-east.
		assertEquals("Bravo|Zulu hut|Hut 2", rows(l, R.id.wplist2));
		menu(l, 1, 1); // navigate to Zulu hut
		// Navigating stores the target's index, name and WGS 84 latitude in Global.
		assertTrue(Global.IsNavigating);
		assertEquals(zulu, Global.navWp);
		assertEquals("Zulu hut", Global.navName);
		assertEquals(-27.5, Global.navLat84, 1e-9);

		ParDoCommand.DoCommand(-1, 537);
		l = App.next(main, wpList.class);
		menu(l, 2, 5); // delete Hut 2
		App.yes();
		// The deleted row stays in the open list as [Deleted]. The engine already returns an empty
		// name for it, and the other indices keep their waypoints.
		assertEquals("Bravo|Zulu hut|[Deleted]", rows(l, R.id.wplist2));
		assertEquals("", cLib.wpGetName(hut));
		assertEquals(bravo, cLib.wpGetWpNumberFromName("Bravo"));
		assertEquals(2, cLib.wpNumWaypoints());

		ParDoCommand.DoCommand(-1, 1110); // delete from the search results
		l = App.next(main, wpList.class);
		type(l, R.id.wp_search_string, "zulu");
		click(l, R.id.wp_search);
		menu(l, 0, 5);
		App.yes();
		assertEquals("[Deleted]", rows(l, R.id.wplist2));
		type(l, R.id.wp_search_string, "");
		click(l, R.id.wp_search);
		// Clearing the search still shows Zulu hut as [Deleted]. Hut 2, deleted before this list
		// opened, is absent.
		assertEquals("Bravo|[Deleted]", rows(l, R.id.wplist2));
	}

	@Test
	public void editNameDescriptionPositionInEachFormatProximitySoundLoopsColours() throws Exception {
		start();
		int i = wp("Old", -27.5, 153);
		ParDoCommand.DoCommand(-1, 1110);
		wpList l = App.next(main, wpList.class);
		// Entry 3 of the row menu starts wpEdit for a result, and the test builds it from that
		// intent.
		menu(l, 0, 3);
		Intent edit = shadowOf(l).getNextStartedActivityForResult().intent;
		wpEdit e = Robolectric.buildActivity(wpEdit.class, edit).setup().get();
		type(e, R.id.wpe_name, "New");
		type(e, R.id.wpe_desc, "Gate");
		// Each format button rewrites the position fields from the same position, with -27.5 shown
		// as -27 30 00.00, -27 30.0000 or in decimal degrees.
		click(e, R.id.wpe_radio_degminsec);
		assertEquals("-27 30 00.00", text(e, R.id.wpe_lat));
		click(e, R.id.wpe_radio_deg);
		assertEquals("153.000000", text(e, R.id.wpe_lon));
		click(e, R.id.wpe_radio_degmin);
		assertEquals("-27 30.0000", text(e, R.id.wpe_lat));
		// The UTM choice shows its own field, filled as GetPosition formats it. Typing another UTM
		// position there moves the waypoint when it is saved.
		click(e, R.id.wpe_radio_utm);
		assertEquals(View.VISIBLE, e.findViewById(R.id.wpe_utm).getVisibility());
		assertEquals(cLib.GetPosition(-27.5, 153, 3, 4), text(e, R.id.wpe_utm));
		type(e, R.id.wpe_utm, cLib.GetPosition(-27.6, 153.1, 3, 4));
		type(e, R.id.wpe_proximity, "150");
		click(e, R.id.wpe_loops3);
		click(e, R.id.wpe_loops3);
		click(e, R.id.wpe_loops4);
		click(e, R.id.wpe_button_proximity_file);
		Intent browse = shadowOf(e).getNextStartedActivityForResult().intent;
		AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class, browse).setup().get();
		App.pick(b, "wp_proximity.wav");
		// The result is delivered with no intent, yet the picked sound path is saved, so wpEdit
		// does not take the choice from the result data.
		shadowOf(e).receiveResult(browse, Activity.RESULT_OK, null);
		click(e, R.id.wpe_wp_fore_color);
		ColourPickerTest.pickGreen();
		// Each colour choice needs pickGreen and then a yes before save sees it.
		App.yes();
		click(e, R.id.wpe_wp_back_color);
		ColourPickerTest.pickGreen();
		App.yes();
		click(e, R.id.wpe_save);
		assertEquals("New", cLib.wpGetName(i));
		assertEquals("Gate", cLib.wpGetDescription(i));
		assertEquals(-27.6, cLib.wpGetLat(i), 1e-5);
		assertEquals(153.1, cLib.wpGetLon(i), 1e-5);
		assertEquals(150, cLib.wpGetProximity(i));
		assertEquals(Global.sdAppPath + "/Sound Files/wp_proximity.wav", cLib.wpGetProximityFile(i));
		assertEquals(1, cLib.wpGetProximityTime(i));
		assertEquals(MapTest.GREEN, cLib.wpGetForeColor(i));
		assertEquals(MapTest.GREEN, cLib.wpGetBackColor(i));
		// Handing the edit result back makes the list refresh the row with the new name and
		// description.
		shadowOf(l).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("New < Desc: Gate >", rows(l, R.id.wplist2));

		e = Robolectric.buildActivity(wpEdit.class, edit).setup().get();
		click(e, R.id.wpe_radio_degmin);
		// In degrees and minutes, -27 45.0000 saves as -27.75.
		type(e, R.id.wpe_lat, "-27 45.0000");
		type(e, R.id.wpe_name, "");
		click(e, R.id.wpe_save);
		assertEquals(-27.75, cLib.wpGetLat(i), 1e-9);
		assertEquals("New", cLib.wpGetName(i)); // an empty name keeps the old one

		e = Robolectric.buildActivity(wpEdit.class, edit).setup().get();
		// An unreadable latitude shows a toast and saves nothing.
		type(e, R.id.wpe_lat, "north");
		click(e, R.id.wpe_save);
		assertEquals("Invalid Position format", ShadowToast.getTextOfLatestToast());
		assertEquals(-27.75, cLib.wpGetLat(i), 1e-9);

		// A searched list must also refresh an edited row from the result.
		type(l, R.id.wp_search_string, "new"); // edit from the search results
		click(l, R.id.wp_search);
		menu(l, 0, 3);
		edit = shadowOf(l).getNextStartedActivityForResult().intent;
		e = Robolectric.buildActivity(wpEdit.class, edit).setup().get();
		type(e, R.id.wpe_name, "Newer");
		click(e, R.id.wpe_save);
		shadowOf(l).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		assertEquals("Newer < Desc: Gate >", rows(l, R.id.wplist2));
	}

	@Test
	public void projectByBearingAndDistanceTrueAndMagnetic() throws Exception {
		// The fixed clock makes the program's magnetic variation match the getMagVar call below
		// for the same date.
		SystemClock.setCurrentTimeMillis(MiscTest.JUNE_20_2024);
		start();
		wp("Base", -27.5, 153);
		ParDoCommand.DoCommand(-1, 1110);
		wpList l = App.next(main, wpList.class);
		menu(l, 0, 4);
		Intent project = shadowOf(l).getNextStartedActivityForResult().intent;
		wpProject p = Robolectric.buildActivity(wpProject.class, project).setup().get();
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "1");
		click(p, R.id.wpp_radio_kilometers);
		click(p, R.id.wpp_project);
		// Projecting without a target name is refused with a toast, and no waypoint is created.
		assertEquals("Waypoint Name must be entered.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, cLib.wpNumWaypoints());
		type(p, R.id.wpp_toname, "East");
		click(p, R.id.wpp_project);
		int e = cLib.wpGetWpNumberFromName("East");
		// 1 km at a true bearing of 90 lands about 1000 m away, at a great-circle bearing of 90
		// within 0.2 degree.
		assertEquals(1000, cLib.CircleDistanceMeters(-27.5, 153, cLib.wpGetLat(e), cLib.wpGetLon(e)), 5);
		assertEquals(90, cLib.CircleBearing(-27.5, 153, cLib.wpGetLat(e), cLib.wpGetLon(e)), 0.2);
		shadowOf(l).receiveResult(project, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("Base|East", rows(l, R.id.wplist2));

		p = Robolectric.buildActivity(wpProject.class, project).setup().get();
		type(p, R.id.wpp_toname, "Magnetic");
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "1000"); // metres
		// With magnetic chosen, the typed 90 is a magnetic bearing. The true bearing is then 90
		// plus the variation, which is above 5 degrees here.
		click(p, R.id.wpp_radio_magnetic);
		click(p, R.id.wpp_project);
		int m = cLib.wpGetWpNumberFromName("Magnetic");
		double var = cLib.getMagVar(2024, 6, 20, -27.5, 153);
		assertTrue(var > 5);
		assertEquals(90 + var, cLib.CircleBearing(-27.5, 153, cLib.wpGetLat(m), cLib.wpGetLon(m)), 0.2);

		// eastward across 180 degrees
		p = Robolectric.buildActivity(wpProject.class, new Intent(project).putExtra("0", wp("Far", -27.5, 179.995))).setup().get();
		type(p, R.id.wpp_toname, "Across");
		type(p, R.id.wpp_bearing, "90");
		type(p, R.id.wpp_distance, "1000");
		click(p, R.id.wpp_project);
		int a = cLib.wpGetWpNumberFromName("Across");
		assertEquals(1000, cLib.CircleDistanceMeters(-27.5, 179.995, cLib.wpGetLat(a), cLib.wpGetLon(a)), 5);
	}

	@Test
	public void setsListedAndOneDeleted() throws Exception {
		start();
		wp("Home", -27.5, 153);
		File trip = new File(Global.DataFilePath, "trip.wpt");
		// A short WPT file with four header lines and two waypoints in WGS 84. It becomes the set
		// trip.wpt, listed after Default, which holds Home.
		Files.write(trip.toPath(), "h\r\nWGS 84\r\nh\r\nh\r\n1,A,-27.6,153\r\n2,B,-27.7,153\r\n".getBytes());
		cLib.wpImportWpFile(trip.getPath());
		ParDoCommand.DoCommand(-1, 1228);
		wpSetList s = App.next(main, wpSetList.class);
		assertEquals("Default|trip.wpt", rows(s, R.id.wpsetlist2));
		// Entry 0 of a set's menu deletes the set after a yes, together with its waypoints A and
		// B.
		menu(s, 1, 0);
		App.yes();
		assertEquals("Default", rows(s, R.id.wpsetlist2));
		assertEquals(1, cLib.wpNumWaypoints());
		assertEquals(-1, cLib.wpGetWpNumberFromName("A"));
	}

	@Test
	public void exportImportWptAndGpxDeleteAllRestartAndLimit() throws Exception {
		start();
		// The comma in the name checks that it survives export and import through the byte-209
		// substitution.
		wp("Smith, John", -27.5, 153);
		cLib.wpSetWaypointDescription(wp("Bravo", -27.6, 153.1), "Bridge");
		ParDoCommand.DoCommand(-1, 1122);
		wpExport x = App.next(main, wpExport.class);
		type(x, R.id.wpx_filename, "all.wpt");
		click(x, R.id.wpx_save);
		File all = new File(Global.DataFilePath, "Waypoints/all.wpt");
		assertEquals("VelreLia Waypoint File Version 1.1", Files.readAllLines(all.toPath(), StandardCharsets.ISO_8859_1).get(0));

		ParDoCommand.DoCommand(-1, 1123);
		// Deleting all waypoints asks first, and App.yes confirms.
		App.yes();
		assertEquals("Waypoints Deleted", App.message());
		assertEquals(0, cLib.wpNumWaypoints());

		ParDoCommand.DoCommand(-1, 1237);
		AndroidFileBrowser b = App.next(main, AndroidFileBrowser.class);
		// The browser opens in the data folder, so the test enters /Waypoints before picking the
		// file.
		App.pick(b, "/Waypoints");
		App.pick(b, "all.wpt");
		App.waitFor(() -> App.message().equals("Waypoint File Loaded"));
		assertEquals(2, cLib.wpNumWaypoints());
		assertEquals("Bridge", cLib.wpGetDescription(cLib.wpGetWpNumberFromName("Bravo")));
		assertEquals(-27.5, cLib.wpGetLat(cLib.wpGetWpNumberFromName("Smith, John")), 1e-7);

		Files.write(new File(Global.DataFilePath, "walk.gpx").toPath(),
				"<gpx><wpt lat=\"-27.7\" lon=\"153.2\"><name>Summit</name></wpt></gpx>".getBytes());
		ParDoCommand.DoCommand(-1, 1903); // the waypoints menu
		MainMenus menu = App.next(main, MainMenus.class);
		MenuTest.choose(menu, "Load GPX File");
		App.pick(App.next(menu, AndroidFileBrowser.class), "walk.gpx");
		App.waitFor(() -> App.message().equals("GPX File Loaded"));
		assertEquals(3, cLib.wpNumWaypoints());

		// Restarting reloads the stored waypoints, so all three, including the GPX one, come back
		// with their positions.
		Global.StartingUp = true; // the program starts again
		main = App.start();
		assertEquals(3, cLib.wpNumWaypoints());
		assertEquals(-27.7, cLib.wpGetLat(cLib.wpGetWpNumberFromName("Summit")), 1e-7);
		assertEquals(153, cLib.wpGetLon(cLib.wpGetWpNumberFromName("Smith, John")), 1e-7);

		StringBuilder s = new StringBuilder("h\r\nWGS 84\r\nh\r\nh\r\n");
		for (int i = 0; i < 10000; i++)
			s.append(i).append(",P").append(i).append(",-27.5,153\r\n");
		Files.write(new File(Global.DataFilePath, "many.wpt").toPath(), s.toString().getBytes());
		ParDoCommand.DoCommand(-1, 1237);
		App.pick(App.next(main, AndroidFileBrowser.class), "many.wpt");
		App.waitFor(() -> App.message().equals("Number Waypoints Exceeded"));
		assertEquals(10000, cLib.wpNumWaypoints());
		// The button text is cleared so that the message after the create command can only have
		// come from that command.
		MainView.btn.setText("");
		ParDoCommand.DoCommand(-1, 1070);
		assertEquals("Number Waypoints Exceeded", App.message());
	}

	@Test
	public void nearestWaypointsBoxListsClosestMarksApproachingAndNear() throws Exception {
		start();
		int near = wp("Near", -27.5, 153);
		wp("Far", -27.3, 153);
		MapMoveTest.fix(main, -27.49, 153, 180); // heading south: towards Near, away from Far
		// The draw loop applies the page change, so it runs until page 9 is active.
		Parameters.setNewPage(9);
		App.runDrawLoop(() -> Global.ActivePageNumber == 9);
		App.draw();
		// The second fix, 0.009 degree further south, makes Near approaching between the two fixes
		// and puts it about 111 m away, inside 250 m.
		MapMoveTest.fix(main, -27.499, 153, 180);
		Bitmap s = App.draw();
		assertEquals(near, cLib.wpGetDistSortArrayIndex(0));
		// These two colours mark an approaching waypoint and one nearer than 250 m. More than 100
		// matching pixels means each mark was drawn.
		assertTrue("approaching", count(s, Color.rgb(202, 247, 204), 0, 0, s.getWidth(), s.getHeight()) > 100);
		assertTrue("nearer than 250 m", count(s, Color.rgb(224, 177, 187), 0, 0, s.getWidth(), s.getHeight()) > 100);
	}

	@Test
	public void gpsFixEnteringProximityPlaysSoundAndShowsMessageOnce() throws Exception {
		start();
		int p = wp("Gate", -27.5, 153);
		cLib.wpSetWaypointProximity(p, 100);
		// SoundManager keeps its SoundPool in a private static field. The test reads it by
		// reflection to get the shadow that records played paths.
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		ShadowSoundPool sound = shadowOf((SoundPool) f.get(null));
		String wav = Global.sdAppPath + "/Sound Files/wp_proximity.wav";
		// At 0.01 degree, about 1112 m, the fix is outside the 100 m proximity and nothing plays.
		// At 0.0005 degree, about 56 m, the fix enters it.
		MapMoveTest.fix(main, -27.49, 153, 180);
		assertFalse(sound.wasPathPlayed(wav));
		MapMoveTest.fix(main, -27.4995, 153, 180);
		assertEquals("Proximity entered for waypoint Gate", App.message());
		assertTrue(sound.wasPathPlayed(wav));
		sound.clearPlayed();
		// With the button text cleared, an empty message shows that the next fix, still inside,
		// raised no alert.
		MainView.btn.setText("");
		MapMoveTest.fix(main, -27.4998, 153, 180);
		assertEquals("", App.message());
		assertFalse(sound.wasPathPlayed(wav));
	}

	/** An SMS-DELIVER PDU from `from` with a UCS-2 body. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0); // no service centre
		o.write(4); // SMS-DELIVER
		// The sender length counts digits, followed by the type-of-address byte 0x81.
		o.write(from.length());
		o.write(0x81);
		// Digits are packed two to a byte, low nibble first, and an odd count is padded with 15 in
		// the high nibble. For example, 0400111222 packs as 0x40 0x00 0x11 0x21 0x22.
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 15) << 4 | from.charAt(i) - '0');
		o.write(0);
		o.write(8); // UCS-2
		o.writeBytes(new byte[] { 0x42, 0x10, 0x10, 0, 0, 0, 0 }); // 2024-01-01
		byte[] b = body.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the user data length counts bytes, two per character.
		o.write(b.length);
		o.writeBytes(b);
		return o.toByteArray();
	}

	static void receive(String body) {
		// The pdus extra carries one raw PDU. The ordered broadcast reaches the program's SMS
		// receiver, and idle lets that receiver run.
		Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] { pdu("0400111222", body) });
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(i, null);
		App.idle();
	}

	@Test
	public void smsPositionMakesAndMovesSenderWaypointAndSendGoesToListedNumbers() throws Exception {
		File data = new File(Environment.getExternalStorageDirectory(), "VelreLia/Data");
		data.mkdirs();
		// sms_data.txt supplies the name sent in outgoing positions and the number to send them
		// to. The ';' line is a comment.
		Files.write(new File(data, "sms_data.txt").toPath(), "; sms\r\nNAME,Me\r\nSEND_TO,0400999888\r\n".getBytes());
		start();
		ParDoCommand.DoCommand(-1, 1292);
		assertEquals("SMS Messaging is ON", App.message());
		// A position message makes a waypoint named "(sms) " followed by the sender's name.
		receive("sms_VelreLia,Friend,-27.4,152.9,120.5");
		assertEquals("SMS position Received", App.message());
		int f = cLib.wpGetWpNumberFromName("(sms) Friend");
		assertEquals(-27.4, cLib.wpGetLat(f), 1e-9);
		// A second position from the same sender moves that waypoint instead of adding another.
		receive("sms_VelreLia,Friend,-27.45,152.95,120.5");
		assertEquals(f, cLib.wpGetWpNumberFromName("(sms) Friend"));
		assertEquals(-27.45, cLib.wpGetLat(f), 1e-9);
		assertEquals(1, cLib.wpNumWaypoints());

		MapMoveTest.fix(main, -27.5, 153, 0);
		// Sending uses the current fix, so the text starts with the configured name and the fix's
		// latitude.
		ParDoCommand.DoCommand(-1, 1293);
		assertEquals("SMS position Sent", App.message());
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0400999888", sent.getDestinationAddress());
		assertTrue(sent.getText().startsWith("sms_VelreLia,Me,-27.5"));
	}
}
