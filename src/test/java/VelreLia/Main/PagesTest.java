package VelreLia.Main;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page files: by the screen's shape at start and on turning, and as chosen in the load-skin menu. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	@Test
	public void startLoadsThePageFileForTheShapeTurningAndLoadSkinLoadOthers() throws Exception {
		// StartingUp is set before the activity is built, so the wait below lasts until start-up
		// clears it.
		Global.StartingUp = true;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).create().start().resume().visible();
		App.waitFor(() -> !Global.StartingUp);
		// The map view has a size only after layout, and the width and height below need it.
		App.layOut();
		Main main = c.get();
		int w = Global.MapView.getWidth(), h = Global.MapView.getHeight();
		// The default test screen is portrait, so the portrait page file with 9 pages is loaded.
		assertTrue(w < h);
		assertEquals(Global.sdAppPath + "/System Files/Portrait", Parameters.GlyphPath);
		assertEquals(9, Parameters.MaxPages);
		assertEquals(1, Global.ActivePageNumber);
		// page 1: values above the map, the map across the view, the buttons below it
		assertEquals(0, Global.bMapX);
		assertEquals(w, Global.bMapWidth2);
		assertTrue(Global.bMapY > 0 && Global.bMapY + Global.bMapHeight2 < h);
		Bitmap s = App.draw();
		assertColour(0xFF1E3C78, s.getPixel(3, 4)); // the title band of the speed box
		assertColour(0xFF1E3C78, s.getPixel(3, h - 3)); // the zoom button

		// the load-skin menu: a portrait page file of one's own
		Files.copy(new File(Global.ParFilePortrait).toPath(), new File(Global.sdAppPath, "Mine.pa1").toPath());
		// A tenth page line added to a copy of the stock file makes the new file differ in page
		// count and page name.
		Files.write(new File(Global.sdAppPath, "Mine.pa1").toPath(), "page,10,Mine\r\n".getBytes(),
				java.nio.file.StandardOpenOption.APPEND);
		ParDoCommand.DoCommand(-1, 1302);
		choose(App.next(main, MainMenus.class), "Portrait Page File");
		choose(App.next(main, AndroidFileBrowser.class), "Mine.pa1");
		// The glyph folder is named after the page file, so it ends in /Mine once that file is
		// loaded.
		App.runDrawLoop(() -> Parameters.GlyphPath.endsWith("/Mine"));
		assertEquals(10, Parameters.MaxPages);
		assertEquals("Mine", cLib.PageName(10));

		// turning the screen
		RuntimeEnvironment.setQualifiers("+land");
		// Turning to landscape loads the stock landscape file in place of the chosen one, so the
		// page count is back to 9.
		c.configurationChange();
		App.layOut();
		assertTrue(Global.MapView.getWidth() > Global.MapView.getHeight());
		assertEquals(Global.sdAppPath + "/System Files/Landscape", Parameters.GlyphPath);
		assertEquals(9, Parameters.MaxPages);
		// In landscape the map sits to the right, its right edge within a pixel of the view's.
		assertTrue(Global.bMapX > 0 && Math.abs(Global.bMapX + Global.bMapWidth2 - Global.MapView.getWidth()) <= 1);
	}

	static void assertColour(int expected, int actual) {
		// Compares blue, green and red (bits 0 to 23), each with 8 levels of slack; alpha is not
		// checked. On failure the message shows the whole actual colour in hex.
		for (int k = 0; k < 24; k += 8)
			assertEquals(Integer.toHexString(actual), expected >> k & 255, actual >> k & 255, 8);
	}

	/** Chooses the list row showing this text. */
	static void choose(ListActivity a, String text) {
		ListView l = a.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (texts(a.getListAdapter().getView(i, null, l), "" + a.getListAdapter().getItem(i)).contains(text)) {
				shadowOf(l).performItemClick(i);
				// Idling lets the chosen item's work run before the caller checks its effects.
				App.idle();
				return;
			}
		fail("no row " + text);
	}

	/**
	 * Appends, depth first, the text of v and of every view under it, each after a "|". For
	 * example, a row with a title and a hint gives s + "|title|hint".
	 */
	static String texts(View v, String s) {
		if (v instanceof TextView)
			s += "|" + ((TextView) v).getText();
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++)
			s = texts(((ViewGroup) v).getChildAt(k), s);
		return s;
	}

	/** Index of the box with this code on page `page`. */
	static int box(int page, int code) {
		for (int i = 0; i < Parameters.NumNavPar; i++)
			if (cLib.PageNo(i) == page && cLib.Code(i).equals("" + code))
				return i;
		throw new AssertionError("no box " + code + " on page " + page);
	}

	/** Draws the screen, then touches the centre of button `code` of the active page: down, then up after `ms`. */
	static void press(int code, long ms) {
		// The screen is drawn first so the touch lands on what the current page shows.
		App.draw();
		int i = box(Global.ActivePageNumber, code);
		Parameters.GetParameterOffset(i, 0, 0);
		// The touch goes to the box centre in design units, then is scaled to the screen. For
		// example, a box at x 0 with width 60 is touched at x 30.
		float x = Parameters.scx(cLib.x(i) + cLib.w(i) / 2), y = Parameters.scy(cLib.y(i) + cLib.h(i) / 2);
		long t = SystemClock.uptimeMillis();
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		App.idle();
		if (ms > 0)
			Global.Sleep((int) ms);
		App.idle();
		Global.MapView.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
	}
}
