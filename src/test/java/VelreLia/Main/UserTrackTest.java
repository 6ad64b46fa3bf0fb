/*
 * Loads user tracks in three ways: from the auto-load folder, from TrackLoadList.txt and from the
 * file browser. It checks where they are drawn on the test map, then edits one track's width and
 * colour through UserTrackEdit. The change is checked in the engine, in the .plt file and on the
 * drawn map, and finally all tracks are unloaded and removed from both the engine and the map.
 */
package VelreLia.Main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** User tracks: loading, the track list, editing, drawing and unloading. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class UserTrackTest {
	@Test
	public void tracksLoadFromTheFolderTheListAndTheBrowserAreDrawnEditedAndUnloaded() throws Exception {
		// the test map: 100 map pixels a degree from 27 S 152 E
		TrackRulesTest.plt(new File(TrackTest.DATA, "Auto Load Tracks/auto.plt"), "WGS 84", 2, 255, "-27.1,152.1,0\r\n-27.1,152.5,0\r\n");
		TrackRulesTest.plt(new File(TrackTest.DATA, "Mine/listed.plt"), "WGS 84", 2, 255, "-27.2,152.1,0\r\n-27.2,152.5,0\r\n");
		// The line starting with ';' loads nothing. Only Mine/listed.plt comes from the list,
		// which with the auto-load track gives the two tracks and four points checked after start.
		try (FileWriter w = new FileWriter(new File(TrackTest.DATA, "TrackLoadList.txt"))) {
			w.write("; tracks to load\r\nMine/listed.plt\r\n");
		}
		// blue (COLORREF 0xFF0000): 1000 times back and forth at 27.3 S, then south; the last
		// segment is drawn only if the line buffer hands over
		StringBuilder s = new StringBuilder();
		// 2000 alternating points plus the final southward point make 2001, bringing the total
		// after loading to 2005.
		for (int i = 0; i < 2000; i++)
			s.append("-27.3,").append(i % 2 == 0 ? "152.8" : "152.9").append(",0\r\n");
		TrackRulesTest.plt(new File(TrackTest.DATA, "picked.plt"), "WGS 84", 3, 0xFF0000, s + "-28.3,152.9,0\r\n");
		Main main = MapTest.startOn("test");
		assertEquals(2, TrackUnit.NumUserTracks);
		assertEquals(4, cLib.trNumTrackPointsLoaded());

		ParDoCommand.DoCommand(-1, 1300); // load track: the file browser in the data folder
		AndroidFileBrowser b = App.next(main, AndroidFileBrowser.class);
		ListView l = b.getListView();
		for (int i = 0; i < l.getCount(); i++)
			if (l.getItemAtPosition(i).equals("picked.plt"))
				shadowOf(l).performItemClick(i);
		App.waitFor(() -> TrackUnit.NumUserTracks == 3);
		assertEquals("Track File Loaded", App.message());
		Bitmap d = App.draw();
		// At 100 pixels a degree, (85, 30) is 152.85 E 27.3 S on the back-and-forth part, and (90,
		// 120) is 152.9 E 28.2 S on the final southward segment.
		assertEquals(TrackTest.BLUE, MapTest.at(d, 90, 120));
		assertEquals(TrackTest.BLUE, MapTest.at(d, 85, 30));

		MainMenus m = TrackTest.menu(main); // the user track list; edit the picked track
		shadowOf(m.getListView()).performItemClick(TrackTest.row(m, 3101));
		UserTrackList ul = App.next(m, UserTrackList.class);
		assertEquals(3, ul.getListView().getCount());
		// Tracks are listed in load order, so the browser-loaded track follows the two loaded at
		// start-up.
		assertEquals("picked.plt", ul.getListView().getItemAtPosition(2));
		shadowOf(ul.getListView()).performItemClick(2);
		// The first entry of the row's dialog starts UserTrackEdit for a result. The test builds
		// that activity itself from the started intent.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		UserTrackEdit e = Robolectric.buildActivity(UserTrackEdit.class, shadowOf(ul).getNextStartedActivityForResult().intent)
				.setup().get();
		assertEquals("3", ((TextView) e.findViewById(R.id.ute_line_width2)).getText().toString());
		e.findViewById(R.id.utc_line_width3).performClick();
		e.findViewById(R.id.ute_track_color).performClick();
		ColourPickerTest.pickGreen().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		e.findViewById(R.id.ute_save).performClick();
		// The engine's number for this track is 3, while its list row was 2.
		assertEquals(4, cLib.trGetTrackWidth(3));
		assertEquals(0x00FF00, cLib.trGetTrackColor(3));
		// The fifth line of the saved file carries the new width 4 and the colour 65280
		// (0x00FF00).
		assertEquals("0,4,65280,test,0,0,2,8421376", Files.readAllLines(new File(TrackTest.DATA, "picked.plt").toPath()).get(4));
		assertEquals(TrackTest.GREEN, MapTest.at(App.draw(), 90, 120));

		m = TrackTest.menu(main);
		int r = TrackTest.row(m, 3018);
		TextView t = (TextView) m.getListAdapter().getView(r, null, m.getListView()).findViewById(R.id.std_list_2lines3);
		// 2005 = the 4 points loaded at start-up plus the 2001 of picked.plt.
		assertTrue(t.getText().toString().endsWith("[ 2005 points used of 100000 ]"));

		ParDoCommand.DoCommand(-1, 1301); // unload all user tracks
		App.yes();
		assertEquals("All User Tracks Unloaded", App.message());
		assertEquals(0, TrackUnit.NumUserTracks);
		assertEquals(0, cLib.trNumTrackPointsLoaded());
		// The pixel that was green changes once all tracks are unloaded, so the redraw no longer
		// includes them.
		assertNotEquals(TrackTest.GREEN, MapTest.at(App.draw(), 90, 120));
	}
}
