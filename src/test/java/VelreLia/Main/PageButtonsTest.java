package VelreLia.Main;

import android.app.ListActivity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static VelreLia.Main.PagesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Turning pages with the page buttons, the menus and the page menu; button hints and commands. */
@RunWith(RobolectricTestRunner.class)
public class PageButtonsTest {
	@Test
	public void pagesTurnByButtonsMenusAndPageMenuAndButtonsShowHintsAndRunCommands() throws Exception {
		Main main = App.start();
		press(1136, 0); // Next
		// Each turn is checked by running the draw loop until the page number changes, not right
		// after the press.
		App.runDrawLoop(() -> Global.ActivePageNumber == 2);
		assertEquals("Page 2 - Motion and device", MainView.btn.getText().toString());
		press(1137, 0); // Prev
		App.runDrawLoop(() -> Global.ActivePageNumber == 1);
		press(1137, 0); // Prev from page 1: the last page
		App.runDrawLoop(() -> Global.ActivePageNumber == 9);

		// the options menu and the general menu
		shadowOf(main).clickMenuItem(1204); // Pages
		ListActivity pages = App.next(main, PageMenu.class);
		assertEquals(9, pages.getListView().getCount());
		android.view.View row = pages.getListAdapter().getView(3, null, pages.getListView());
		assertEquals("Position and time", ((TextView) row.findViewById(R.id.pagemenu2)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.pagemenu1)).getDrawable() instanceof BitmapDrawable);
		choose(pages, "Sun");
		App.runDrawLoop(() -> Global.ActivePageNumber == 5);
		// Command 1910 opens the general menu list, which the next line waits for.
		ParDoCommand.DoCommand(-1, 1910);
		ListActivity general = App.next(main, MainMenus.class);
		choose(general, "Page 3");
		App.runDrawLoop(() -> Global.ActivePageNumber == 3);
		choose(general, "Next Page");
		App.runDrawLoop(() -> Global.ActivePageNumber == 4);

		// page 1's buttons: a long press shows the hint and runs nothing, a press runs the command
		press(1165, 0); // Map
		App.runDrawLoop(() -> Global.ActivePageNumber == 1);
		boolean tracking = Global.TrackingGps;
		// A 1400 ms hold is a long press. It shows the hint in the status button and leaves
		// tracking as it was.
		press(1132, 1400);
		assertEquals("GPS tracking on/off", MainView.btn.getText().toString());
		assertEquals(tracking, Global.TrackingGps);
		press(1132, 0);
		assertEquals(!tracking, Global.TrackingGps);
		int gps = box(1, 1132);
		// Tracking is now the opposite of its starting state. Once turned on, the bottom-left
		// corner of the box, 3 pixels in, has the second colour; once turned off, the first.
		assertColour(tracking ? 0xFF1E3C78 : 0xFF2E8B57, App.draw().getPixel(Parameters.scx(cLib.x(gps)) + 3,
				Parameters.scy(cLib.y(gps) + cLib.h(gps)) - 3));
		// Button 1204 on page 1 opens the same page menu as options item 1204.
		press(1204, 0);
		App.next(main, PageMenu.class);
	}
}
