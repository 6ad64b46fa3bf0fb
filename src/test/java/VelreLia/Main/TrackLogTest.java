package VelreLia.Main;

import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** "Log track to file" writes the GPS fixes to a .plt log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class TrackLogTest {
	@Test
	public void logTrackToFileWritesTheFixesToTheDailyFile() throws Exception {
		Main main = MapTest.startOn("test");
		// Mode 1 names one file per day.
		Global.TrackLogFileChange = 1;
		ParDoCommand.DoCommand(-1, 1072); // log track to file
		assertTrue(Global.LogTrack2File);
		TrackTest.fix(main, -27.5, 153, 30.48, 10);
		TrackTest.fix(main, -27.50005, 153, 30.48, 10); // 5.6 m: under the 10 m log distance
		TrackTest.fix(main, -27.501, 153, 0, 10);
		File[] f = new File(TrackTest.DATA, "TrackLogs").listFiles();
		assertEquals(1, f.length);
		assertTrue(f[0].getName().matches("TrackLog \\d{4}-\\d\\d-\\d\\d daily.plt"));
		String[] l = Files.readString(f[0].toPath()).split("\r\n");
		// There are six header lines and two points. The second fix is not logged.
		assertEquals(8, l.length);
		assertEquals("VelreLia Track Point File Version 2.0", l[0]);
		// The third field is 1 on the first point of a section and 0 on those after it.
		assertTrue(l[6].startsWith("-27.5,153,1,"));
		assertTrue(l[7].startsWith("-27.501,153,0,"));

		// weekly: a Thursday and the Thursday a week later go to two files
		Global.TrackLogFileChange = 2;
		for (int w = 0; w < 2; w++) {
			// The two fixes are seven days apart and must go to two weekly files.
			SystemClock.setCurrentTimeMillis(MiscTest.JUNE_20_2024 + w * 7 * 86400000L);
			TrackTest.fix(main, -27.6, 153, 0, 10);
		}
		// That makes the daily file plus two weekly ones.
		assertEquals(3, new File(TrackTest.DATA, "TrackLogs").list().length);
	}
}
