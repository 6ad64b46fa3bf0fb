/*
 * Backdates the last trial nag, runs the draw loop until the nag dialog shows, then confirms it
 * and checks that GPS tracking is off and regOK is false.
 */
package VelreLia.Main;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The trial nag every 15 minutes; dismissing it turns GPS tracking off. */
@RunWith(RobolectricTestRunner.class)
public class TrialNagTest {
	@Test
	public void nagAfterFifteenMinutesTurnsTrackingOffWhenDismissed() {
		App.start();
		Global.TrackingGps = true;
		// 916000 ms is 15 min 16 s, past the 900000 ms of fifteen minutes, so the draw loop brings
		// the nag up.
		Global.LicenseNagStartTime = System.currentTimeMillis() - 916000; // the last nag, over 15 minutes ago
		App.runDrawLoop(() -> MainView.LicenseNagShowing);
		AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(rs.rs(rs.NagString), shadowOf(a).getMessage().toString());
		assertTrue(Global.TrackingGps);
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		App.idle();
		assertFalse(Global.TrackingGps);
		assertFalse(MainView.LicenseNagShowing);
		assertFalse(Global.regOK);
	}
}
