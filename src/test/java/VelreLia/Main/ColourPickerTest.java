/*
 * Tests the colour picker dialog. In each settings screen, a colour button opens it, and a pick
 * confirmed with OK lands in the matching Global colour and survives a reload of the
 * configuration. On its own, the dialog shows the start colour opaque, follows picks in the new
 * swatch, and calls onOk only for OK and onCancel for Cancel or back.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ColourPickerTest {
	static final int GREEN = 0xFF00FF00;

	/** Picks pure green: hue two thirds down the bar, then the top right corner of the square. */
	static AlertDialog pickGreen() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		View hue = d.findViewById(R.id.ambilwarna_viewHue), square = d.findViewById(R.id.ambilwarna_viewKotak);
		// The hue bar and the square are 240 dp, so in pixels their side is 240 times the screen
		// density.
		float side = 240 * d.getContext().getResources().getDisplayMetrics().density;
		touch(hue, 5, side * 2 / 3);
		// A point to the right of and above the square lands on its top right corner, which gives
		// full saturation and value.
		touch(square, side + 9, -3);
		return d;
	}

	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, so the picker views must react to it without a move or up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	static int colour(AlertDialog d, int id) {
		return ((ColorDrawable) d.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void colourChosenInEachSettingsScreenIsSaved() {
		App.start();
		// Each row holds a settings screen, its colour button and a reader for the Global colour
		// that screen sets.
		Object[][] screens = { { cfg_mm.class, R.id.cfg_pointercolor, (IntSupplier) () -> Global.mmPointerColor },
				{ cfg_nav.class, R.id.cfg_gpsnavlinecolor, (IntSupplier) () -> Global.navGpsLineColor },
				{ cfg_routes.class, R.id.cfg_rwp_color, (IntSupplier) () -> Global.RouteWpColor },
				{ cfg_tracks.class, R.id.cfg_tracktail_color, (IntSupplier) () -> Global.mmTrackTailColor },
				{ cfg_wp.class, R.id.cfg_wp_color, (IntSupplier) () -> Global.DefaultWpColor } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) s[0]).setup();
			c.get().findViewById((Integer) s[1]).performClick();
			pickGreen().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.idle();
			assertEquals(s[0] + "", GREEN, ((IntSupplier) s[2]).getAsInt());
			c.pause().stop().destroy();
		}
		// Clearing the field and reloading the configuration proves the pick was saved, not only
		// set in memory.
		Global.mmPointerColor = 0;
		MySettings.LoadConfiguration();
		assertEquals(GREEN, Global.mmPointerColor);
	}

	@Test
	public void dialogOpensOnTheColourPicksOnOkAndCancelKeepsIt() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] got = { 0, 0 };	// onOk colour, onCancel calls
		AmbilWarnaDialog2.OnAmbilWarna2Listener l = new AmbilWarnaDialog2.OnAmbilWarna2Listener() {
			public void onCancel(AmbilWarnaDialog2 dialog) {
				got[1]++;
			}

			public void onOk(AmbilWarnaDialog2 dialog, int color) {
				got[0] = color;
			}
		};
		// alpha 0, as waypoint and track colours come: shown opaque
		new AmbilWarnaDialog2(a, 0x00123456, l).show();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The old and new swatches both start as the given colour.
		assertEquals(0xFF123456, colour(d, R.id.ambilwarna_warnaLama));
		assertEquals(0xFF123456, colour(d, R.id.ambilwarna_warnaBaru));
		pickGreen();
		assertEquals(GREEN, colour(d, R.id.ambilwarna_warnaBaru));
		assertEquals(0xFF123456, colour(d, R.id.ambilwarna_warnaLama));
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		// Cancel called onCancel once and never called onOk, so got[0] is still 0.
		assertArrayEquals(new int[] { 0, 1 }, got);

		new AmbilWarnaDialog2(a, 0xFF123456, l).show();
		pickGreen().cancel();	// back key
		App.idle();
		// Back counts as a cancel too.
		assertArrayEquals(new int[] { 0, 2 }, got);

		new AmbilWarnaDialog2(a, 0xFF123456, l).show();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		touch(d.findViewById(R.id.ambilwarna_viewKotak), 0, 0);	// no saturation, full value: white
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertArrayEquals(new int[] { 0xFFFFFFFF, 2 }, got);
	}
}
