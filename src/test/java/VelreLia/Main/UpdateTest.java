/*
 * Drives the update check and the download through the program's menu against a local
 * DownloadServer that serves files from a temp directory. The server's URL is written to
 * update_server.dat before the program starts. The test rewrites the served version.txt between
 * checks to change the answer, and removes the apk to make a download fail. The second test calls
 * Global.check4Update directly to show the once-a-day rule for automatic checks.
 */
package VelreLia.Main;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Check for update and download, against the stand-in server that update_server.dat names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Chooses the menu entry, then returns the text of the most recent alert dialog, which that
	 * choice is expected to open.
	 */
	static String answer(MainMenus menu) {
		MenuTest.choose(menu, "Check for Update");
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void checkForUpdateAndDownloadAskTheServerTheSettingNames() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		DownloadServer server = new DownloadServer(site);
		App.write(new File(Environment.getExternalStorageDirectory(), "VelreLia/update_server.dat"), server.url() + "\n");
		Main main = App.start();
		ParDoCommand.DoCommand(-1, 1907); // the update menu
		MainMenus menu = App.next(main, MainMenus.class);

		App.write(new File(site, "android/version.txt"), "1.10\n");
		// The same menu choice gives a different answer once version.txt changes, so each check
		// reads the file from the server again.
		assertEquals(rs.NewVersion, answer(menu));
		App.write(new File(site, "android/version.txt"), "1.00\n");
		assertEquals("No update available", answer(menu));

		App.write(new File(site, "android/velrelia1-release.apk"), "the new program");
		MenuTest.choose(menu, "Download Latest Version");
		// The download result arrives later, so the test waits for the main button's text instead
		// of asserting at once.
		App.waitFor(() -> "Downloaded to sdcard".equals(MainView.btn.getText().toString()));
		assertEquals("the new program", new String(Files.readAllBytes(new File(Global.sdPath, "velrelia1-release.apk").toPath())));
		// With the apk deleted the server has nothing to send, so the second download must report
		// failure.
		new File(site, "android/velrelia1-release.apk").delete();
		MenuTest.choose(menu, "Download Latest Version");
		App.waitFor(() -> "Download Failed".equals(MainView.btn.getText().toString()));

		server.stop();
		assertEquals("No update available", answer(menu)); // no server
	}

	@Test
	public void automaticCheckRunsOnceADay() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		App.write(new File(site, "android/version.txt"), "2.0");
		// No program start reads update_server.dat in this test, so the path and server URL are
		// set directly.
		Global.InternalFilePath = site.getPath();
		Global.UpdateServer = new DownloadServer(site).url();
		// With false, only the first call of the day asks the server and returns true. With true,
		// as the menu passes, the check runs regardless.
		assertTrue(Global.check4Update(false));
		assertFalse(Global.check4Update(false)); // asked today already
		assertTrue(Global.check4Update(true)); // the menu always asks
	}
}
