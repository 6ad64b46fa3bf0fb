package VelreLia.Main;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the program in Robolectric the way Android would, lets start-up run to its end, draws one
 * frame of the main view into target/screen.png and prints how far start-up got. Not part of the
 * test run: README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	@Test
	public void start() throws Exception {
		App.launch();
		long end = System.currentTimeMillis() + 60000;
		// Start-up is polled every 50 ms for at most 60 s. The loop stops early when a failure is
		// recorded.
		while (Global.StartingUp && App.failure == null && System.currentTimeMillis() < end) {
			App.idle();
			Thread.sleep(50);
		}
		// The view is laid out only after start-up finished. The frame is drawn and written either
		// way.
		if (!Global.StartingUp)
			App.layOut();
		System.out.println(Global.StartingUp ? "Start-up stopped at: " + Global.StartMessage + " (" + App.failure + ")"
				: "Start-up finished; page " + Global.ActivePageNumber + ", map " + Global.MapFileName);
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			App.draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}
}
