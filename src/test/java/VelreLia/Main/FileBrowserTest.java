/*
 * Checks that the file browser, for each file type set before it starts, opens in the folder for
 * that type and lists only that type's files.
 */
package VelreLia.Main;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	@Test
	public void browserOpensTheFolderOfEachFileTypeAndListsOnlyThatType() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VelreLia");
		// The paths the browser starts from are set directly, without starting the program.
		Global.sdAppPath = root.getPath();
		Global.DataFilePath = root + "/Data";
		Global.NameSearchFilePath = root + "/Name Search";
		Global.lastMapOpenFolder = root + "/Maps";
		for (String f : new String[] { "a.pa1", "b.azl", "c.txt", "Data/w.wpt", "Data/g.GPX", "Data/t.plt", "Data/r.rte",
				"Data/s.rt2", "Name Search/x.names", "Maps/m.map", "Maps/m.png", "Sound Files/p.wav" }) {
			new File(root, f).getParentFile().mkdirs();
			new File(root, f).createNewFile();
		}
		// Each row holds a file type, then the folder below root expected as the title, then the
		// files listed in order. c.txt and m.png never appear, and g.GPX shows that an upper-case
		// extension still matches.
		Object[][] types = { { 1, "Maps", "m.map" }, { 2, "Data", "g.GPX", "w.wpt" }, { 3, "Data", "t.plt" },
				{ 4, "", "a.pa1" }, { 5, "", "a.pa1" }, { 6, "Name Search", "x.names" }, { 7, "Data", "r.rte", "s.rt2" },
				{ 8, "Data", "g.GPX" }, { 9, "", "b.azl" }, { 11, "Sound Files", "p.wav" } };
		for (Object[] t : types) {
			AndroidFileBrowser.FileType = (Integer) t[0];
			AndroidFileBrowser b = Robolectric.buildActivity(AndroidFileBrowser.class).setup().get();
			assertEquals(new File(root, (String) t[1]).getPath(), b.getTitle().toString());
			List<String> files = new ArrayList<>();
			for (int i = 0; i < b.getListAdapter().getCount(); i++) {
				String e = (String) b.getListAdapter().getItem(i);
				// Entries starting with a dot or a slash are skipped, so only file names are
				// compared.
				if (!e.startsWith(".") && !e.startsWith("/"))
					files.add(e);
			}
			assertEquals(Arrays.asList(t).subList(2, t.length), files);
		}
	}
}
