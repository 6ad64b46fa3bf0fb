/*
 * Drives the options menu and the MainMenus list screens it opens, checking row icons and texts,
 * that Zoom In on the Map menu enlarges the drawn map, that About shows its popup, that stock menu
 * files are recopied only for another version, and that a menu screen ends its timer threads when
 * destroyed. launch blocks until start-up settles; next, text and choose find and click list rows;
 * reds counts red pixels through MapTest.frame, so these helpers and the map tests share the
 * program's global map state.
 */
package VelreLia.Main;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	static Main main;

	/** Launches Main, waits until the menus are copied and start-up has ended (or stopped). */
	static Main launch() {
		main = App.launch();
		App.waitFor(() -> new File(Global.NameSearchFilePath, "world cities.types").exists());
		// Also returns once App.failure holds an error, so a start-up that fails does not leave
		// the test waiting.
		App.waitFor(() -> !Global.StartingUp || App.failure != null);
		return main;
	}

	/** The MainMenus list that Main was last asked to open. */
	static MainMenus next() {
		return App.next(main, MainMenus.class);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Chooses the list entry with this title. */
	static void choose(ListActivity a, String title) {
		ListView lv = a.getListView();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (text(ad.getView(i, null, lv), R.id.std_list_2lines2).equals(title)) {
				// The clicked view is null and the id is the position; App.idle then runs the
				// queued work so the screen the entry starts can be fetched.
				lv.performItemClick(null, i, i);
				App.idle();
				return;
			}
		fail("no entry " + title);
	}

	/** How many pixels of a frame of the map view are red. */
	static int reds() {
		Bitmap b = MapTest.frame();
		int n = 0;
		// Every pixel of the frame is compared with the exact opaque red, so pixels blended with
		// the green at the block's edges are not counted.
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				n += b.getPixel(x, y) == MapTest.RED ? 1 : 0;
		return n;
	}

	@Test
	public void optionsMenuOpensListMenusWhoseEntriesRunTheirCommandsAndAbout() throws Exception {
		launch();
		main.openOptionsMenu();
		Menu m = shadowOf(main).getOptionsMenu();
		assertEquals(7, m.size());
		assertEquals("Main Menu", m.getItem(0).getTitle().toString());
		shadowOf(main).clickMenuItem(1900);
		MainMenus mm = next();
		assertEquals("Main Menu", mm.getTitle().toString());
		View row = mm.getListAdapter().getView(0, null, mm.getListView());
		assertEquals("Map", text(row, R.id.std_list_2lines2));
		assertEquals("Open find and zoom maps", text(row, R.id.std_list_2lines3));
		assertTrue(((ImageView) row.findViewById(R.id.std_list_2lines1)).getDrawable() instanceof BitmapDrawable);

		// Zoom In from 100 %: the red 10 x 10 block of the test map is drawn 15 x 15
		Map.OpenMap(MapTest.makeMap(new File(Global.MapFilePath), "test", "WGS 84"));
		App.layOut();
		// At 100 % the test map's 10 x 10 red block covers 10 x 10 = 100 screen pixels.
		assertEquals(100, reds());
		choose(mm, "Map");
		// Choosing Map finishes the main menu before its submenu is fetched with next().
		assertTrue(mm.isFinishing());
		choose(next(), "Zoom In");
		assertEquals("Zoom 150", App.message());
		// At 150 % each side becomes 10 x 1.5 = 15 pixels, so 15 x 15 = 225.
		assertEquals(225, reds());

		shadowOf(main).clickMenuItem(1900);
		choose(next(), "About");
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Beta Version 1.00", text(pw.getContentView(), R.id.label3));
		assertEquals("Device ID : " + cLib.getSizeCode(), text(pw.getContentView(), R.id.label4));

		// the stock menus are copied again only after a version change
		File dat = new File(Global.sdAppPath, "System Data/Menus/Main Menu/Main Menu.dat");
		// The length of the copied file, used later to tell whether it was written again.
		long n = dat.length();
		assertTrue(dat.delete() && dat.createNewFile());
		Global.CopyAssets("System Data/Menus/Main Menu", Global.VersionNumber);
		// With the current version number the emptied file is left as it is.
		assertEquals(0, dat.length());
		Global.CopyAssets("System Data/Menus/Main Menu", 0.5f);
		assertEquals(n, dat.length());

		// a closed menu ends its two timers
		shadowOf(main).clickMenuItem(1900);
		App.idle();
		// Threads alive before the menu screen is built; any new thread named Timer- is taken as
		// one of the menu's timers.
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		ActivityController<MainMenus> c = Robolectric.buildActivity(MainMenus.class, shadowOf(main).getNextStartedActivity()).setup();
		List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
		timers.removeIf(t -> old.contains(t) || !t.getName().startsWith("Timer-"));
		assertEquals(2, timers.size());
		c.pause().stop().destroy();
		for (Thread t : timers) {
			// Each timer thread gets up to 5000 ms to end after destroy before it must be dead.
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}
}
