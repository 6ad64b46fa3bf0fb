package VelreLia.Main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

public class cfg_gps extends Activity
{
	private String			GpsTypeString2	= "";
	private String[]		array_spinner1;
	private boolean			GpsTypeShown	= false;

	@Override
	public void onStop()
	{
		super.onStop();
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
		setContentView(R.layout.cfg_gps);
		setTitle(rs.rs((String) getTitle()));
		GpsTypeString2 = Global.GpsTypeString;
		TextView txtgpstype = (TextView) findViewById(R.id.text_gpstype);
		txtgpstype.setText(rs.rs("Select GPS Type (Internal or Bluetooth)"));
		// The paired-device list and count are filled in before the array is sized from them.
		// Entry 0 is always "Internal GPS", so device i is at position i+1.
		BluetoothGpsManager.btFindPairedDevices();
		array_spinner1 = new String[Global.NumPairedBluetoothDevices + 1];
		array_spinner1[0] = "Internal GPS";
		int i;
		for (i = 0; i < Global.NumPairedBluetoothDevices; i++)
		{
			array_spinner1[i + 1] = Global.PairedBluetoothDevices[i];
		}
		Spinner gpstype = (Spinner) findViewById(R.id.spinner_gpstype);
		ArrayAdapter adapter1 = new ArrayAdapter(this, R.layout.spinner_item, array_spinner1);
		gpstype.setAdapter(adapter1);
		// Internal GPS is shown when the stored type matches no current label, for example when a
		// device is no longer paired; the stored type stays until the user picks one.
		gpstype.setSelection(0);
		for (i = 0; i < Global.NumPairedBluetoothDevices + 1; i++)
		{
			if (Global.GpsTypeString.equals(array_spinner1[i]))
			{
				gpstype.setSelection(i);
			}
		}
		// The first call only shows the initial selection. Any selection after it is saved straight
		// away, but the running GPS is not switched. The restart notice shows only when the choice
		// differs from the value read when this screen opened.
		gpstype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id)
			{
				if (!GpsTypeShown)
				{
					GpsTypeShown = true;
					return;
				}
				Global.GpsTypeString = array_spinner1[position];
				if (!GpsTypeString2.equals(Global.GpsTypeString))
				{
					Global.MainViewMessage(rs
							.rs("Quit VelreLia and restart for GPS change."));
				}
				MySettings.SaveGpsType();
			}

			public void onNothingSelected(AdapterView<?> parentView)
			{
			}
		});
		final CheckBox bdoAltitudeGeoidFix = (CheckBox) findViewById(R.id.cfg_doAltitudeGeoidFix);
		bdoAltitudeGeoidFix.setText(rs.rs((String) bdoAltitudeGeoidFix.getText()));
		if (Global.doAltitudeGeoidFix == true)
			bdoAltitudeGeoidFix.toggle();
		bdoAltitudeGeoidFix.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckBox) v).isChecked())
					Global.doAltitudeGeoidFix = true;
				else
					Global.doAltitudeGeoidFix = false;
			}
		});
	}
}
