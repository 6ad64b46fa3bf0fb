/*
 * Tests the folder picker dialog. From general settings it sets the map and data folders,
 * rebuilding the map index for a new map folder and saving both paths. On its own it lists only
 * sub-folders under an "Up one level" entry, walks down and up, and calls its listener only when
 * OK is pressed.
 */
package VelreLia.Main;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FolderPickerTest {
	/** Opens the entry of that name in the picker's list; null opens the parent. */
	static void open(FolderPicker p, String name) {
		ListView l = (ListView) p.findViewById(R.id.folders);
		for (int i = 0; i < l.getCount(); i++)
			if (name == null ? i == 0 : ((File) l.getItemAtPosition(i)).getName().equals(name)) {
				l.performItemClick(null, i, i);
				return;
			}
		fail(name + " not listed");
	}

	@Test
	public void mapAndDataFoldersChosenInGeneralSettings() throws Exception {
		App.start();
		File maps = new File(Global.sdAppPath, "Other Maps"), data = new File(Global.sdAppPath, "Other Data");
		assertTrue(maps.mkdirs() && data.mkdirs());
		// The world map and its image are copied from the current map folder, so the new folder
		// holds a map to index.
		for (String f : new String[] { "world.map", "world.png" })
			Files.copy(new File(Global.MapFilePath, f).toPath(), new File(maps, f).toPath());
		cfg_general g = Robolectric.buildActivity(cfg_general.class).setup().get();
		g.findViewById(R.id.map_file_path1).performClick();
		FolderPicker p = (FolderPicker) ShadowDialog.getLatestDialog();
		open(p, null);	// up from Maps to the app folder
		open(p, "Other Maps");
		p.findViewById(R.id.ok_btn).performClick();
		App.idle();
		assertEquals(maps.getPath(), Global.MapFilePath);
		assertEquals(maps.getPath(), ((TextView) g.findViewById(R.id.map_file_path2)).getText().toString());
		// Choosing a map folder rewrites the map index, which then names the map in the new
		// folder.
		String index = new String(Files.readAllBytes(new File(Global.sdAppPath, "System Files/map.idx1").toPath()));
		assertTrue(index, index.contains(maps.getPath() + "/world.map"));

		g.findViewById(R.id.data_file_path1).performClick();
		p = (FolderPicker) ShadowDialog.getLatestDialog();
		open(p, null);
		open(p, "Other Data");
		p.findViewById(R.id.ok_btn).performClick();
		assertEquals(data.getPath(), Global.DataFilePath);
		// Clearing the paths and reloading them shows that both choices were saved.
		Global.MapFilePath = Global.DataFilePath = "";
		MySettings.LoadFilePaths();
		assertEquals(maps.getPath(), Global.MapFilePath);
		assertEquals(data.getPath(), Global.DataFilePath);
	}

	@Test
	public void pickerListsSubFoldersGoesUpAndCallsListenerOnlyOnOk() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		File root = a.getExternalFilesDir(null), maps = new File(root, "Maps");
		for (String n : new String[] { "b", "A", "c" })
			assertTrue(new File(maps, n).mkdirs());
		assertTrue(new File(maps, "x.map").createNewFile());
		// The trailing slash does not appear in the folder the picker shows.
		Global.MapFilePath = maps.getPath() + "/";
		Global.DataFilePath = new File(root, "none").getPath();	// missing: starts on the SD card
		Global.sdPath = root.getPath();
		final int[] calls = { 0 };
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				calls[0]++;
			}
		};

		// With 0 as the last argument the picker opens on the map folder; with 1 it opens on the
		// data folder, which is missing here.
		FolderPicker p = new FolderPicker(a, l, 0, 0);
		p.show();
		assertEquals(maps.getPath(), ((TextView) p.findViewById(R.id.current_folder)).getText().toString());
		ListView list = (ListView) p.findViewById(R.id.folders);
		assertEquals(4, list.getCount());	// the parent, then A, b, c: no files
		assertEquals(root, list.getItemAtPosition(0));
		assertEquals("b", ((File) list.getItemAtPosition(2)).getName());
		// The parent row's label comes from the adapter's view for entry 0.
		TextView up = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.folder_name);
		assertEquals("Up one level", up.getText().toString());
		open(p, "b");
		assertEquals(new File(maps, "b").getPath(), p.getPath());
		assertEquals(1, list.getCount());	// only the parent
		// Cancel closes the dialog without calling the listener.
		p.findViewById(R.id.cancel_btn).performClick();
		assertFalse(p.isShowing());
		assertEquals(0, calls[0]);

		p = new FolderPicker(a, l, 0, 1);
		p.show();
		assertEquals(root.getPath(), p.getPath());
		// Cancelling does not call the listener either, and the dialog can be shown again.
		p.cancel();
		assertEquals(0, calls[0]);
		p.show();
		open(p, "Maps");
		// Only OK calls the listener, once, and getPath then gives the folder opened last.
		p.findViewById(R.id.ok_btn).performClick();
		assertEquals(1, calls[0]);
		assertEquals(maps.getPath(), p.getPath());
		assertFalse(p.isShowing());
	}
}
