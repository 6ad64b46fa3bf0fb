/*
 * Drives the toolbar menus opened by main-menu items 1201, 1211 and 1204, and checks the page
 * change, the started activity or the page list that each one produces.
 */
package VelreLia.Main;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	@Test
	public void toolbarsRunTheirCommandsAndThePageMenuListsThePages() {
		Main main = MenuTest.main = App.start();
		shadowOf(main).clickMenuItem(1201);
		MainMenus tb = MenuTest.next();
		assertEquals("Main Toolbar", tb.getTitle().toString());
		int p = Global.NewPageNumber;
		MenuTest.choose(tb, "Next Page");
		// Next Page wraps: from page MaxPages the new page is MaxPages % MaxPages + 1 = 1, and
		// from any other page p it is p + 1.
		assertEquals(p % Parameters.MaxPages + 1, Global.NewPageNumber);
		assertTrue(tb.isFinishing());

		shadowOf(main).clickMenuItem(1211);
		MenuTest.choose(MenuTest.next(), "Nearest Waypoints");
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(wpList.class.getName(), i.getComponent().getClassName());
		// The Nearest Waypoints list is started with 1 under the extra key "0".
		assertEquals(1, i.getIntExtra("0", 0));

		shadowOf(main).clickMenuItem(1204);
		PageMenu pm = Robolectric.buildActivity(PageMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(pm.getListAdapter().getCount() > 1);
		assertEquals(Parameters.MaxPages, pm.getListAdapter().getCount());
		// Rows are numbered from 0 and pages from 1, so row 1 holds page 2, and clicking it
		// selects page 2.
		View row = pm.getListAdapter().getView(1, null, pm.getListView());
		assertEquals(cLib.PageName(2), ((TextView) row.findViewById(R.id.pagemenu2)).getText().toString());
		pm.getListView().performItemClick(row, 1, 1);
		assertEquals(2, Global.NewPageNumber);
	}
}
