/*
 * Fills the track store close to its limits with 99 auto-loaded tracks, then loads one more
 * 20-point file twice through the file browser. The first load hits the point limit and the second
 * hits the track limit, each with its own message. Loading through TrackLoadList.txt afterwards
 * shows that the load list also stops at 100 tracks.
 */
package VelreLia.Main;

import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The file browser tells when the 100000 points or the 100 tracks are used up; the load list stops at 100. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class UserTrackLimitsTest {
	@Test
	public void fileBrowserTellsWhenPointsOrTracksRunOut() throws Exception {
		// 99 tracks of 1010 points in the auto-load folder: 99990 points
		String points = TrackRulesTest.line(1010);
		for (int i = 0; i < 99; i++)
			TrackRulesTest.plt(new File(TrackTest.DATA, "Auto Load Tracks/t" + i + ".plt"), "WGS 84", 2, 255, points);
		TrackRulesTest.plt(new File(TrackTest.DATA, "more.plt"), "WGS 84", 2, 255, TrackRulesTest.line(20));
		Main main = MapTest.startOn("test");
		assertEquals(99990, cLib.trNumTrackPointsLoaded());
		String[] said = { "Number Track Points Exceeded", "Track NOT Loaded - Number Tracks Exceeded" };
		for (String s : said) {
			ParDoCommand.DoCommand(-1, 1300); // load track
			AndroidFileBrowser b = App.next(main, AndroidFileBrowser.class);
			ListView l = b.getListView();
			for (int i = 0; i < l.getCount(); i++)
				if (l.getItemAtPosition(i).equals("more.plt"))
					shadowOf(l).performItemClick(i);
			App.waitFor(() -> App.message().equals(s));
		}
		// The first attempt still loaded 10 of the 20 points (99990 + 10) and became track 100, so
		// the second attempt fails on the track count.
		assertEquals(100000, cLib.trNumTrackPointsLoaded());
		App.write(new File(TrackTest.DATA, "TrackLoadList.txt"), "more.plt\r\n");
		// With 100 tracks already loaded, the list adds no further track.
		TrackUnit.LoadUserTracks();
		assertEquals(100, TrackUnit.NumUserTracks);
	}
}
