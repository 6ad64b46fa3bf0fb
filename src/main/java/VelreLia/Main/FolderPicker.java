package VelreLia.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Folder chooser: shows a folder, its parent entry and its readable sub-folders; tapping an entry
 * opens it. OK calls the listener (the folder shown is then getPath()); Cancel or back only close.
 * pathType 0 starts in the map folder, 1 in the data folder.
 */
public class FolderPicker extends Dialog {
	private File folder;
	private final ArrayList<File> entries = new ArrayList<File>();	// entry 0 is the parent when there is one
	private final ArrayAdapter<File> adapter;

	public FolderPicker(Context context, final DialogInterface.OnClickListener listener, int theme, int pathType) {
		super(context, theme);
		setContentView(R.layout.folders);
		setTitle(rs.rs(context.getString(R.string.folder_picker)));
		folder = new File(pathType == 0 ? Global.MapFilePath : Global.DataFilePath);
		if (!folder.isDirectory())
			folder = new File(Global.sdPath);
		if (!folder.isDirectory())
			folder = Environment.getExternalStorageDirectory();

		adapter = new ArrayAdapter<File>(context, R.layout.folder, entries) {
			@Override
			public View getView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = getLayoutInflater().inflate(R.layout.folder, parent, false);
				boolean up = position == 0 && folder.getParentFile() != null;
				((ImageView) v.findViewById(R.id.folder_icon)).setImageResource(up ? R.drawable.ic_launcher_folder_up_closed
						: R.drawable.ic_launcher_folder_closed);
				((TextView) v.findViewById(R.id.folder_name)).setText(up ? rs.rs(getContext().getString(R.string.up_one_level))
						: entries.get(position).getName());
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.folders);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				folder = entries.get(position);
				fill();
			}
		});
		Button ok = (Button) findViewById(R.id.ok_btn);
		ok.setText(rs.rs((String) ok.getText()));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(FolderPicker.this, DialogInterface.BUTTON_POSITIVE);
				dismiss();
			}
		});
		Button cancel = (Button) findViewById(R.id.cancel_btn);
		cancel.setText(rs.rs((String) cancel.getText()));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		fill();
	}

	/** The absolute path of the folder shown, without a trailing "/". */
	public String getPath() {
		return folder.getAbsolutePath();
	}

	/** Lists the folder shown: the parent, then the readable sub-folders by name, case ignored. */
	private void fill() {
		((TextView) findViewById(R.id.current_folder)).setText(getPath());
		entries.clear();
		File[] files = folder.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory() && f.canRead())
					entries.add(f);
		Collections.sort(entries, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		if (folder.getParentFile() != null)
			entries.add(0, folder.getParentFile());
		adapter.notifyDataSetChanged();
	}
}
