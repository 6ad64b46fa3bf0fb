package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the program in Robolectric as Android would and runs start-up to its end. */
final class App {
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
		Global.StartingUp = true;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure = e);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(Main.class).create().start().resume().visible().get();
	}

	/** Runs the main looper until the condition holds; fails on a start-up or loader thread's error. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (failure != null)
				throw new AssertionError("a program thread failed", failure);
			assertTrue("timed out", System.currentTimeMillis() < end);
			Global.Sleep(20);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws one frame of the main view. */
	static Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(Math.max(Global.MapView.getWidth(), 1), Math.max(Global.MapView.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Global.MapView.doDraw(new Canvas(b));
		return b;
	}
}
