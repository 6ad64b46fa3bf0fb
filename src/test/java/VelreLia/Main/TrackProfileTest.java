package VelreLia.Main;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** The track profile boxes draw the altitude and speed of the tail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TrackProfileTest {
	@Test
	public void trackProfileBoxesDrawTheAltitudeAndSpeedOfTheTail() throws Exception {
		Main main = MapTest.startOn("test");
		ParDoCommand.DoCommand(-1, 1173); // page 9: altitude and speed profiles
		// The draw loop runs until the page change has taken effect.
		App.runDrawLoop(() -> Global.ActivePageNumber == 9);
		// The count before any fix is the baseline, since the page may already hold that colour.
		int empty = blue(App.draw());
		for (int i = 0; i < 20; i++) // climbing and speeding up
			TrackTest.fix(main, -27.5, 153 + i * 0.005, 100 + 10 * i, 5 + i);
		assertTrue(blue(App.draw()) > empty + 20000);
	}

	/** Pixels of the profiles' light blue fill. */
	static int blue(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				// A pixel counts when the sum of its distances from (97, 141, 207) over red, green
				// and blue is below 16.
				n += Math.abs(Color.red(p) - 97) + Math.abs(Color.green(p) - 141) + Math.abs(Color.blue(p) - 207) < 16 ? 1 : 0;
			}
		return n;
	}
}
