/*
 * Tests program-wide features by driving Main as a user would: menu entries are chosen through
 * MenuTest, questions are answered with App.yes, and settings screens are built with Robolectric.
 * restart turns the wake-lock setting on and launches Main afresh. held runs queued main-thread
 * work before it reads the lock. Some tests end the program and start it again, to check what the
 * saved state brings back.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Program-wide features: brightness and wake lock, exit, crash report, GPS simulator. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {
	/** Starts the program as a new process would (settings at their first values). */
	static Main restart() {
		// Turns the wake-lock setting on, as a first start has it.
		Global.WakeLockOn = true;
		return MenuTest.launch();
	}

	static boolean held() {
		App.idle();
		return Global.wakelockl.isHeld();
	}

	@Test
	public void brightnessAndResetFromTheOperationsMenuAndTheWakeLockSetting() {
		Main main = restart();
		assertTrue(held());
		// Menu item 1201 opens the list that leads, through Main Menu, to Operations. Each choice
		// closes the list it was made in.
		shadowOf(main).clickMenuItem(1201);
		MainMenus tb = MenuTest.next();
		MenuTest.choose(tb, "Main Menu");
		assertTrue(tb.isFinishing());
		MainMenus mm = MenuTest.next();
		MenuTest.choose(mm, "Operations");
		assertTrue(mm.isFinishing());
		MainMenus ops = MenuTest.next();
		// 102 of 255 is 0.4, the starting window brightness.
		Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102); // 40 %: the window follows it
		String[] entry = { "Brighten Screen", "Brightness 50%", "Dim Screen", "Brighten Screen", "Brightness 100%",
				"Brighten Screen", "Brightness 10%", "Dim Screen" };
		// Worked through: Brighten from 0.4 gives 0.5, and Dim from 0.5 gives 0.4. A Brighten at
		// 1.0 stays at 1.0, and a Dim at 0.1 stays at 0.1.
		float[] level = { 0.5f, 0.5f, 0.4f, 0.5f, 1f, 1f, 0.1f, 0.1f }; // clamped at 1.0 and 0.1
		for (int k = 0; k < entry.length; k++) {
			MenuTest.choose(ops, entry[k]);
			assertEquals(entry[k], level[k], main.getWindow().getAttributes().screenBrightness, 1e-5);
		}
		Global.Odometer1 = 1234;
		MenuTest.choose(ops, "Reset Odometer 1"); // no list stays open over the question on the map
		assertTrue(ops.isFinishing() && mm.isFinishing() && tb.isFinishing());
		App.yes();
		// Answering yes sets odometer 1 to zero.
		assertEquals(0, Global.Odometer1, 0);

		main.onStop(); // the settings screen hides the map
		assertFalse(held());
		ActivityController<cfg_general> c = Robolectric.buildActivity(cfg_general.class).setup();
		CheckBox w = c.get().findViewById(R.id.wakelockon);
		// Each click flips the setting, which starts from on. The lock follows at once, even while
		// the map is stopped.
		boolean[] on = { false, true, false, true };
		for (boolean b : on) {
			w.performClick();
			assertEquals(b, held());
		}
		// With the setting on, a start followed by a stop still releases the lock on stop.
		main.onStart();
		main.onStop();
		assertFalse(held());
		w.performClick(); // off, saved when the screen closes
		c.pause().stop();
		main.onStart();
		assertFalse(held());
		restart(); // onStart takes the lock before the settings are read; start-up lets it go
		assertFalse(held());
	}

	@Test
	public void exitSavesTheStateAndEndsAlsoFromCloseApplication() throws Exception {
		Main main = restart();
		String test = MapTest.makeMap(new File(Global.MapFilePath), "test", "WGS 84");
		Map.OpenMap(test);
		// Moves the map centre by 40 pixels so the position restored later is the moved one.
		Global.mapCx += 40;
		int x = Global.mapCx, y = Global.mapCy;
		Global.Odometer1 = 1234;
		shadowOf(main).clickMenuItem(1900);
		MainMenus mm = MenuTest.next();
		MenuTest.choose(mm, "Exit"); // the menu closes, so the question shows on the map
		assertTrue(mm.isFinishing());
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.yes();
		assertTrue(main.isFinishing());
		// Exit ends the activity and the process; ShadowProcess records the kill.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		Global.Odometer1 = 0;
		// A new start reads back the map, its centre to within a pixel, and odometer 1 as saved at
		// exit.
		main = restart();
		assertEquals(test, Global.MapFileName);
		assertEquals(x, Global.mapCx, 1);
		assertEquals(y, Global.mapCy, 1);
		assertEquals(1234, Global.Odometer1, 0);

		// the registration screen without a mounted card offers only "Close Application"
		ShadowProcess.clearKilledProcesses();
		Global.Odometer1 = 55;
		// Three seconds of idle time let the start-up timer open the registration screen for a
		// result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		datum_entry d = Robolectric.buildActivity(datum_entry.class, i).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertTrue(d.isFinishing());
		// Hands the screen's result back to Main, which then finishes and ends the process.
		shadowOf(main).receiveResult(i, shadowOf(d).getResultCode(), null);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Global.Odometer1 = 0;
		// Reading the saved state back gives 55, so this way out saved the state too.
		MySettings.LoadCurrentState();
		assertEquals(55, Global.Odometer1, 0);
	}

	@Test
	public void crashReportIsSavedAndOfferedByMailAtTheNextStart() throws Exception {
		Main main = restart();
		// The uncaught exception on another thread reaches the crash-report handler, which writes
		// the report file.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		t.start();
		t.join();
		App.failure = null; // the report handler passes the crash on, as Android's would end the process
		File trace = new File(main.getFilesDir(), PostMortemReportExceptionHandler.ExceptionReportFilename);
		App.idle();
		assertTrue(new String(Files.readAllBytes(trace.toPath())).contains("IllegalStateException: test crash"));

		ResolveInfo mailer = new ResolveInfo(); // a mail program is installed now
		mailer.activityInfo = new ActivityInfo();
		mailer.activityInfo.packageName = mailer.activityInfo.name = "mail";
		// Registers an app that answers ACTION_SEND with message/rfc822, so the next start finds a
		// mail program.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mailer);
		main = restart();
		// This start offers the saved report by mail and deletes the file.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: test crash"));
		assertFalse(trace.exists());
	}

	@Test
	public void simulatorFollowsSimtrackWithTheDevelopmentMarker() throws Exception {
		File app = new File(Environment.getExternalStorageDirectory(), "VelreLia");
		app.mkdirs();
		// The empty 1.dev file in the app folder turns on development mode, which the simulator
		// needs.
		new File(app, "1.dev").createNewFile();
		double[][] p = { { -27.2, 152.5 }, { -27.2, 153 }, { -27.5, 153 } };
		try (FileWriter w = new FileWriter(new File(app, "simtrack.plt"))) {
			w.write("VelreLia Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n0,2,255,,1\r\n3\r\n");
			for (double[] q : p)
				w.write(q[0] + "," + q[1] + ",0,0,45000.5,\r\n");
		}
		Main main = RouteTest.start();
		assertEquals(3, Global.simNumPoints);
		for (int k = 0; k < 4; k++) { // the last point repeats the last heading, then the track starts again
			// Each fix given to the program is replaced by the next track point, whatever the
			// fix's own position.
			MapMoveTest.fix(main, -30, 150, 0);
			// Worked through: k 0 expects p0 with the heading p0 to p1, and k 1 expects p1 with p1
			// to p2. k 2 expects p2 and still uses p1 to p2. k 3 wraps back to p0 with p0 to p1.
			double[] q = p[k % 3], n = p[Math.min(k % 3 + 1, 2)], b = p[Math.min(k % 3, 1)];
			assertEquals(q[0], Global.GpsLat84, 0);
			assertEquals(q[1], Global.GpsLon84, 0);
			assertEquals(cLib.CircleBearing(b[0], b[1], n[0], n[1]), Global.GpsTrueHeading, 1e-9);
		}
		Global.LoadSimTrack("missing.plt"); // a missing file leaves the track as it is
		assertEquals(3, Global.simNumPoints);
		// Turns development mode off and removes the marker, so later starts run without the
		// simulator.
		Global.development = false;
		new File(app, "1.dev").delete();
	}
}
