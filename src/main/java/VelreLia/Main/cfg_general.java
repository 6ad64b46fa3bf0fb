/*
 * Serves as the general settings screen: checkboxes and a code page spinner write their choices
 * straight into Global, and two buttons open a FolderPicker to choose the map folder or the data
 * folder. PathType records which button opened the picker, and the picker reports the chosen
 * folder back through onClick(DialogInterface, int). A new map folder triggers indexing through
 * queued handler messages and empties the recent-map list. A new data folder is accepted only if a
 * test file can be created in it. MySettings persists everything when the screen stops or is
 * destroyed.
 */
package VelreLia.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class cfg_general extends Activity implements DialogInterface.OnClickListener
{
	/**
	 * The picker most recently opened; onClick reads its path, so it must be set before the picker
	 * can answer.
	 */
	private FolderPicker	mFolderDialog;
	/**
	 * 0 means the map folder is being chosen and 1 means the data folder; each button sets this
	 * before creating the picker.
	 */
	private int				PathType	= 0;
	private String[]		array_spinner2;

	/**
	 * Queued messages run one at a time in the order sent, so the "Indexing Maps" toast, the
	 * indexing and the "Maps Indexed" toast follow each other, and onClick returns before any of
	 * them runs.
	 */
	private Handler			handler	= new Handler()
									{
										@Override
										public void handleMessage(Message msg)
										{
											if (msg.what == 2)
											{
												Toast.makeText(
														cfg_general.this,
														rs.rs("Indexing Maps"),
														Toast.LENGTH_SHORT).show();
											}
											if (msg.what == 3)
											{
												MapSearch.IndexMaps2();
											}
											if (msg.what == 4)
											{
												Toast.makeText(
														cfg_general.this,
														rs.rs("Maps Indexed"),
														Toast.LENGTH_SHORT).show();
											}
											super.handleMessage(msg);
										}
									};

	@Override
	public void onStop()
	{
		super.onStop();
		// Saving on stop keeps changes even when the activity is never destroyed.
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MySettings.SaveConfiguration();
		MySettings.SaveCurrentState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfg_general);
		setTitle(rs.rs((String) getTitle()));
		final CheckBox bwakelockon = (CheckBox) findViewById(R.id.wakelockon);
		bwakelockon.setText(rs.rs((String) bwakelockon.getText()));
		final Button cmd1 = (Button) findViewById(R.id.map_file_path1);
		cmd1.setText(rs.rs((String) cmd1.getText()));
		final Button cmd2 = (Button) findViewById(R.id.data_file_path1);
		cmd2.setText(rs.rs((String) cmd2.getText()));
		final CheckBox bButtonVibrate = (CheckBox) findViewById(R.id.button_vibrate);
		bButtonVibrate.setText(rs.rs((String) bButtonVibrate.getText()));
		// toggle flips the layout's initial state, so the box shows the flag only if the layout
		// leaves it unchecked.
		if (Global.ButtonVibrate == true)
			bButtonVibrate.toggle();
		bButtonVibrate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
					Global.ButtonVibrate = true;
				else
					Global.ButtonVibrate = false;
			}
		});
		final CheckBox bIndexMaps = (CheckBox) findViewById(R.id.index_maps_start);
		bIndexMaps.setText(rs.rs((String) bIndexMaps.getText()));
		if (Global.IndexMapsStart == true)
			bIndexMaps.toggle();
		bIndexMaps.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
					Global.IndexMapsStart = true;
				else
					Global.IndexMapsStart = false;
			}
		});
		final CheckBox bCheckUpdates = (CheckBox) findViewById(R.id.check_updates);
		bCheckUpdates.setText(rs.rs((String) bCheckUpdates.getText()));
		if (Global.CheckUpdates == true)
			bCheckUpdates.toggle();
		bCheckUpdates.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
					Global.CheckUpdates = true;
				else
					Global.CheckUpdates = false;
			}
		});
		if (Global.WakeLockOn == true)
			bwakelockon.toggle();
		bwakelockon.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
				{
					Global.WakeLockOn = true;
					Main.messageHandler.sendEmptyMessage(330); // wake lock on
				}
				else
				{
					Global.WakeLockOn = false;
					Main.messageHandler.sendEmptyMessage(331); // wake lock off
				}
			}
		});
		final TextView vMapFilePath = (TextView) findViewById(R.id.map_file_path2);
		vMapFilePath.setText(rs.rs((String) vMapFilePath.getText()));

		vMapFilePath.setText(Global.MapFilePath);
		findViewById(R.id.map_file_path1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PathType = 0;
				// This activity is passed as the click listener, so the picker's answer reaches
				// onClick below.
				mFolderDialog = new FolderPicker(cfg_general.this, cfg_general.this, 0, PathType);
				mFolderDialog.show();
			}
		});
		final TextView vDataFilePath = (TextView) findViewById(R.id.data_file_path2);
		vDataFilePath.setText(rs.rs((String) vDataFilePath.getText()));

		vDataFilePath.setText(Global.DataFilePath);
		findViewById(R.id.data_file_path1).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				PathType = 1;
				mFolderDialog = new FolderPicker(cfg_general.this, cfg_general.this, 0, PathType);
				mFolderDialog.show();
			}
		});
		TextView txtcodepage = (TextView) findViewById(R.id.text_codepage);
		txtcodepage.setText(rs.rs("Select Character set Code Page for Data Files"));
		array_spinner2 = new String[14];
		array_spinner2[0] = "Windows CP1250 - Central and East European Latin";
		array_spinner2[1] = "Windows CP1251 - Cyrillic";
		array_spinner2[2] = "Windows CP1252 - West European Latin";
		array_spinner2[3] = "Windows CP1253 - Greek";
		array_spinner2[4] = "Windows CP1254 - Turkish";
		array_spinner2[5] = "Windows CP1255 - Hebrew";
		array_spinner2[6] = "Windows CP1256 - Arabic";
		array_spinner2[7] = "Windows CP1257 - Baltic";
		array_spinner2[8] = "Windows CP1258 - Vietnamese";
		array_spinner2[9] = "Windows CP874 - Thai";
		array_spinner2[10] = "Windows CP932 - Supports Japanese";
		array_spinner2[11] = "Windows CP936 - GBK Supports Simplified Chinese";
		array_spinner2[12] = "Windows CP949 - Supports Korean";
		array_spinner2[13] = "Windows CP950 - Supports Traditional Chinese";
		Spinner codepage = (Spinner) findViewById(R.id.Spinner_codepage);
		ArrayAdapter adapter1 = new ArrayAdapter(this, R.layout.spinner_item, array_spinner2);
		codepage.setAdapter(adapter1);
		// CP1252 is shown when the stored value matches no label; for example, a stored "Windows
		// CP1251 - Cyrillic" matches index 1 and selects it.
		codepage.setSelection(2);
		for (int i = 0; i < 14; i++)
		{
			if (Global.DataFileCodePage.equals(array_spinner2[i]))
			{
				codepage.setSelection(i);
			}
		}
		codepage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id)
			{
				// The whole label text is stored, not just the code page name, and it must match a
				// label exactly to be found again when this screen reopens.
				Global.DataFileCodePage = array_spinner2[position];
			}

			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});
	}


	public void onClick(DialogInterface dialog, int which)
	{
		// The path comes from whichever folder button was pressed last.
		String path = mFolderDialog.getPath();
		if (PathType == 0)
		{
			TextView vmfp = (TextView) findViewById(R.id.map_file_path2);
			Global.MapFilePath = path;
			vmfp.setText(Global.MapFilePath);
			cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath,
					Global.DataFilePath);
			// on map path change - index maps
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(3);
			handler.sendEmptyMessage(4);
			// All 32 recent-map entries are blanked and saved, so the list starts empty for the
			// new map folder.
			for (int index = 0; index < 32; index++)
			{
				Global.mruMapList2[index] = "";
			}
			MySettings.SaveMruMapList();
		}
		if (PathType == 1)
		{
			TextView vdfp = (TextView) findViewById(R.id.data_file_path2);
			// A file is created in the chosen folder to test it; if the FileOutputStream cannot be
			// opened, oFile stays null and the folder is rejected.
			File fFile = new File(path + "/1234567890.tmp");
			OutputStream oFile = null;
			try
			{
				oFile = new FileOutputStream(fFile);
			}
			catch (FileNotFoundException e)
			{
			}
			if (oFile == null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				String message;
				// On API level 19 and above, the message explains that secondary external storage
				// is off limits; below that, it only says the folder is not writable.
				if (Build.VERSION.SDK_INT >= 19)
				{
					message = "Android no longer allows any App to save files to the secondary external storage, so this folder cannot be used.";
				}
				else
				{
					message = "This folder does not allow files to be saved to it, so this folder cannot be used.";
				}
				builder.setMessage(message)
						.setCancelable(false)
						.setNegativeButton(rs.rs("Close"),
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				// Returning here leaves Global.DataFilePath unchanged and skips saving the file
				// paths.
				return;
			}
			try
			{
				oFile.close();
			}
			catch (IOException e)
			{
			}
			// The test file is deleted only after its stream is closed.
			fFile.delete();
			Global.DataFilePath = path;
			vdfp.setText(Global.DataFilePath);
			cLib.SdAppPath(Global.sdAppPath, Global.InternalFilePath, Global.MapFilePath,
					Global.DataFilePath);
		}
		// Runs after either branch has updated its path, but not after a rejected data folder.
		MySettings.SaveFilePaths();
	}
}
