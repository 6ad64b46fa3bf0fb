package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the program in Robolectric as Android would and runs start-up to its end. */
final class App {
	/**
	 * Volatile because the uncaught-exception handler sets it on program threads while the test
	 * thread reads it.
	 */
	static volatile Throwable failure;

	/** Launches Main (create, start, resume) with the SD card mounted and waits for start-up. */
	static Main start() {
		Main m = launch();
		waitFor(() -> !Global.StartingUp);
		layOut();
		return m;
	}

	/** Runs the view's draw loop until it has laid the page out for the view's size. */
	static void layOut() {
		MainView v = Global.MapView;
		// Done once the page was laid out for the view's current width and height.
		runDrawLoop(() -> MainView.lastVw == v.getWidth() && v.lastVh == v.getHeight());
	}

	/**
	 * Runs the view's draw loop, as Android does once its surface exists, until the condition
	 * holds (page changes and layouts happen there), then stops it so that tests draw frames
	 * themselves. The loop has no canvas here, so it draws nothing.
	 */
	static void runDrawLoop(BooleanSupplier until) {
		MainView v = Global.MapView;
		Global.Stopped = true;
		v.surfaceCreated(v.getHolder());
		waitFor(until);
		v.surfaceDestroyed(v.getHolder());
		Global.Stopped = false;
		MainView.setExitPaint(false);
	}

	/** Launches Main as a new process would (start-up runs again), without waiting for it. */
	static Main launch() {
		// Set before building the activity so that waiting ends on this start-up, not on a
		// previous run's false.
		Global.StartingUp = true;
		// This catches errors from any thread without a handler of its own, so waitFor can report
		// them.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure = e);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
	}

	/** Runs the main looper until the condition holds; fails on a start-up or loader thread's error. */
	static void waitFor(BooleanSupplier condition) {
		// 30 s limit. The condition is checked before failure, so a condition already met returns
		// even if a thread failed.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (failure != null)
				throw new AssertionError("a program thread failed", failure);
			assertTrue("timed out", System.currentTimeMillis() < end);
			// The pause lets background threads progress between looper runs.
			Global.Sleep(20);
		}
	}

	/** The activity `from` started last, checked to be of class c, created and shown. */
	static <T extends Activity> T next(Activity from, Class<T> c) {
		idle();
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Chooses the list entry that is this text, as a file browser lists a file. */
	static void pick(ListActivity a, String entry) {
		ListView l = a.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals(entry)) {
				shadowOf(l).performItemClick(i);
				idle();
				return;
			}
		fail("no entry " + entry);
	}

	/** Presses Yes in the question asked last. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The text the map view's message shows. */
	static String message() {
		idle();
		return MainView.btn.getText().toString();
	}

	static void write(File f, String text) throws IOException {
		// Creates missing parent folders so that a file can be written into a new folder.
		f.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(f)) {
			w.write(text);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws one frame of the main view. */
	static Bitmap draw() {
		// A view not yet measured is 0 by 0, but createBitmap needs at least 1 by 1.
		Bitmap b = Bitmap.createBitmap(Math.max(Global.MapView.getWidth(), 1), Math.max(Global.MapView.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Global.MapView.doDraw(new Canvas(b));
		return b;
	}
}
