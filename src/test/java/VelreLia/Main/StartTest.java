/*
 * Launches the program while holding the splash lock, checks that the drawn screen shows the
 * splash, then waits for start-up to create its folders and copy its data files.
 */
package VelreLia.Main;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startShowsSplashMakesFoldersAndCopiesFiles() {
		Global.SplashBmpLock.lock(); // holds the splash: start-up takes it down only at its end
		App.launch();
		Bitmap splash = Global.SplashBmp;
		assertNotNull(splash);
		Bitmap screen = App.draw();
		// The splash's top-left pixel must appear at half the screen's width and a third of its
		// height.
		assertEquals(splash.getPixel(0, 0), screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 3));
		Global.SplashBmpLock.unlock();

		App.waitFor(() -> new File(Global.NameSearchFilePath, "world cities.types").exists());
		assertTrue(new File(Global.sdAppPath, "System Data/Toolbars/Navigation Toolbar").isDirectory());
		assertTrue(new File(Global.DataFilePath, "Waypoints").isDirectory());
		assertTrue(new File(Global.NameSearchFilePath, "world cities.names").length() > 0);
		assertTrue(cLib.CheckIfSdExists());
	}
}
