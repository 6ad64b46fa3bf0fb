/*
 * Tests name search through the nsList screen and through cLib directly. names() writes a names
 * file of 503 places and its types file, open runs command 1090 to bring up the list, and search
 * fills the search box, sets the from-left box, clicks search and returns the row count. A test
 * map is written and indexed first so that showing a place can open a map that covers it. The
 * second test checks how cLib parses a names file: skipped lines, unknown type codes, search
 * records and a missing file.
 */
package VelreLia.Main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Name search on a names file the test writes, and choosing another names file. */
@RunWith(RobolectricTestRunner.class)
public class NameSearchTest {
	/** Alpha Town and Beta City on the test map, and 501 more places. */
	static String names() throws IOException {
		// Both places lie inside the test map's bounds of 27 to 28 S and 152 to 154 E.
		StringBuilder b = new StringBuilder("Alpha Town,1,-27.5,153\r\nBeta City,2,-27.2,152.5\r\n");
		// 2 + 501 = 503 rows; all 501 Zed names match "zed", one more than the 500 the search
		// keeps.
		for (int i = 0; i < 501; i++)
			b.append("Zed ").append(i).append(",2,1,").append(i % 180).append("\r\n");
		// Type codes in the names file are looked up here by their first field.
		App.write(new File(Global.NameSearchFilePath, "Test.types"), "1,Town\r\n2,City\r\n");
		File f = new File(Global.NameSearchFilePath, "Test.names");
		App.write(f, b.toString());
		return f.getPath();
	}

	static nsList open(Main main) {
		ParDoCommand.DoCommand(-1, 1090);
		return App.next(main, nsList.class);
	}

	static int search(nsList ns, String text, boolean fromLeft) {
		((TextView) ns.findViewById(R.id.ns_search_string)).setText(text);
		((android.widget.CheckBox) ns.findViewById(R.id.ns_left)).setChecked(fromLeft);
		ns.findViewById(R.id.ns_search).performClick();
		return ns.getListView().getCount();
	}

	static String row(nsList ns, int i, int id) {
		ListView lv = ns.getListView();
		View v = lv.getAdapter().getView(i, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listSearchGoToMakeWaypointNavigateAndChooseAnotherFile() throws Exception {
		Main main = App.start();
		MapTest.makeMap(new File(Global.MapFilePath), "test", "WGS 84");
		MapSearch.IndexMaps2();
		Global.lastNameSearchFileName = names();

		nsList ns = open(main);
		assertEquals(503, ns.getListView().getCount());
		assertEquals("Alpha Town", row(ns, 0, R.id.nslist2));
		assertTrue(row(ns, 0, R.id.nslist3).startsWith("Town"));
		assertEquals(500, search(ns, "zed", true));
		assertEquals("Too many results found", ShadowToast.getTextOfLatestToast());
		// Not from the left, the match ignores case and finds "Town" inside "Alpha Town"; from the
		// left "town" starts no name, giving 0.
		assertEquals(1, search(ns, "TOWN", false));
		assertEquals(0, search(ns, "town", true));
		assertEquals(503, search(ns, "", true)); // an empty search: the whole list again
		assertEquals(1, search(ns, "be", true));
		// g_wnum picks the row a menu item acts on; after the "be" search row 0 is Beta City.
		ns.g_wnum = 0;
		ns.onMenuItemSelected(0, new RoboMenuItem(3)); // navigate to Beta City
		assertEquals("Beta City", Global.navName);
		assertEquals(-27.2, Global.navLat84, 1e-9);

		ns = open(main);
		// The list reopens unfiltered, so row 0 is Alpha Town, and at 525 row 1 is Beta City.
		ns.g_wnum = 0;
		ns.onMenuItemSelected(0, new RoboMenuItem(1)); // show Alpha Town on the map
		assertTrue(Global.MapFileName.endsWith("/test.map"));
		// The map centre converted back to latitude and longitude must fall within 0.01 degrees of
		// Alpha Town.
		assertEquals(-27.5, cLib.xy2Lat(Global.mapCx, Global.mapCy), 0.01);
		assertEquals(153, cLib.xy2Lon(Global.mapCx, Global.mapCy), 0.01);

		ns = open(main);
		ns.g_wnum = 1;
		ns.onMenuItemSelected(0, new RoboMenuItem(2)); // a waypoint at Beta City
		int wp = cLib.wpGetWpNumberFromName("Beta City");
		assertEquals(-27.2, cLib.wpGetLat(wp), 1e-6);

		ParDoCommand.DoCommand(-1, 1903); // the waypoints menu: another names file
		MenuTest.choose(App.next(main, MainMenus.class), "Name Search File");
		AndroidFileBrowser b = App.next(main, AndroidFileBrowser.class);
		ListView l = b.getListView();
		// The file browser rows are file names; the stock world cities.names is clicked when
		// found.
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals("world cities.names"))
				l.performItemClick(null, i, i);
		assertEquals(Global.NameSearchFilePath + "/world cities.names", Global.lastNameSearchFileName);
		ns = open(main);
		assertEquals(1, search(ns, "canberra", true));
		// The type column holds the type name followed by " |", so only the part before it is
		// compared.
		assertEquals("Capital City", row(ns, 0, R.id.nslist3).split(" \\|")[0]);
	}

	@Test
	public void databaseRules() throws Exception {
		File f = File.createTempFile("rules", ".names");
		App.write(f, "Good,1,1.5,2.5\r\nbad line\r\n,1,3,4\r\nNo Type,9,5,6\r\n");
		App.write(new File(f.getPath().replace(".names", ".types")), "1,Town\r\n");
		assertEquals(2, cLib.nsOpenDatabase(f.getPath())); // the short line and the nameless one are skipped
		// Records are counted from 0, so record 1 is "No Type", whose code 9 is missing from the
		// types file.
		cLib.nsLoadRecord(1);
		assertEquals("9", cLib.nsGetType()); // a code the types file lacks shows as it is
		// Index 2 is past the two records kept, and the name then reads as empty.
		cLib.nsLoadRecord(2);
		assertEquals("", cLib.nsGetName());
		cLib.nsSearch("good", false, true);
		// Search results are loaded by their own index, here 0 for "Good", with its type name and
		// longitude.
		cLib.nsLoadSearchRecord(0);
		assertEquals("Town", cLib.nsGetType());
		assertEquals(2.5, cLib.nsGetLon(), 1e-9);
		// A names file that does not exist yields -1 in place of a record count.
		assertEquals(-1, cLib.nsOpenDatabase(f.getPath() + ".missing"));
	}
}
