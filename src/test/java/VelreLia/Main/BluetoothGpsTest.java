/*
 * Checks the Bluetooth GPS path with Robolectric's Bluetooth shadows. Paired devices fill the GPS
 * settings list, and the chosen one is opened after a restart so that its NMEA stream fills the
 * Global GPS fields. The sentence parser is tried field by field and on broken input, and the map
 * message is checked for unpaired, switched-off and missing Bluetooth.
 */
package VelreLia.Main;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.Spinner;

import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothGpsTest {
	/**
	 * GGA with 8 satellites, HDOP 0.9, 545.4 m altitude and 46.9 m geoid separation: the source of
	 * the expected satellite count, accuracy and altitude.
	 */
	static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	/**
	 * RMC from a GN talker in the south and west, at 22.4 knots on course 84.4, so both
	 * coordinates parse negative.
	 */
	static final String RMC = "$GNRMC,123519.50,A,4807.038,S,01131.000,W,022.4,084.4,230324,003.1,W*5B";
	/**
	 * NMEA runs degrees and minutes together: 4807.038 is 48 degrees plus 7.038 minutes, about
	 * 48.1173, and 01131.000 is 11 plus 31/60, about 11.5167.
	 */
	static final double LAT = 48 + 7.038 / 60, LON = 11 + 31.0 / 60;

	/** Pairs a device named "GPS 10" and one without a name. */
	static BluetoothDevice pair() {
		// The second device gets no name, so the lists show it by its address.
		BluetoothDevice gps = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(gps).setName("GPS 10");
		Set<BluetoothDevice> s = new LinkedHashSet<BluetoothDevice>();
		s.add(gps);
		s.add(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
		// A LinkedHashSet keeps the pairing order that the lists are checked against.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(s);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		return gps;
	}

	@Test
	public void pairedGpsChosenInGpsSettingsGivesFixesAfterRestart() throws Exception {
		BluetoothDevice gps = pair();
		App.start();
		Spinner types = (Spinner) Robolectric.buildActivity(cfg_gps.class).setup().get().findViewById(R.id.spinner_gpstype);
		// Three entries: index 1 is the named device and index 2 the unnamed one, shown by
		// address.
		assertEquals(3, types.getCount());
		assertEquals("66:77:88:99:AA:BB", types.getItemAtPosition(2));
		types.setSelection(1);
		App.idle();
		assertEquals("GPS 10", Global.GpsTypeString);

		Global.GpsTypeString = "Internal GPS";	// the program opens again and reads its settings
		// With the geoid fix off, the altitude stays above the ellipsoid: 545.4 + 46.9 = 592.3.
		Global.doAltitudeGeoidFix = false;
		App.start();
		assertEquals(2, Global.GpsType);
		// Bytes written to the shadow socket's feeder are what the program reads from the
		// serial-port socket.
		OutputStream nmea = shadowOf(gps.createRfcommSocketToServiceRecord(BluetoothGpsManager.SPP)).getInputStreamFeeder();
		// The middle RMC lies north and east; the fix checked is the south-west one from the last
		// RMC.
		nmea.write((GGA + "\r\n$GPRMC,123520,A,1000.000,N,01000.000,E,000.0,,230324,,*00\r\n" + RMC + "\r\n").getBytes());
		App.waitFor(() -> Global.GpsActive);
		assertEquals(-LAT, Global.GpsLat84, 1e-9);
		assertEquals(-LON, Global.GpsLon84, 1e-9);
		// 22.4 knots times 0.514444 m/s per knot is about 11.52 m/s, which is then scaled by the
		// speed factor.
		assertEquals(22.4 * 0.514444 * Global.GpsSpeedFactor, Global.GpsSpeedmps, 1e-9);
		assertEquals(84.4, Global.GpsTrueHeading, 1e-9);
		assertEquals(592.3, Global.GpsAltitude, 1e-9);
		assertEquals(8, Global.GpsNumSats);
	}

	@Test
	public void nmeaChecksumFieldsAndBrokenSentences() {
		assertFalse(BluetoothGpsManager.parse(GGA));	// no position yet
		assertTrue(BluetoothGpsManager.parse(RMC));	// any talker; south and west negative
		assertEquals(-LAT, BluetoothGpsManager.lat, 1e-9);
		assertEquals(-LON, BluetoothGpsManager.lon, 1e-9);
		assertEquals(22.4 * 0.514444, BluetoothGpsManager.speed, 1e-9);
		assertEquals(84.4, BluetoothGpsManager.heading, 1e-9);
		assertEquals(1711197319500L, BluetoothGpsManager.time);	// 2024-03-23 12:35:19.5 UTC
		assertEquals(545.4 + 46.9, BluetoothGpsManager.altitude, 1e-9);	// above the ellipsoid
		assertEquals(8, BluetoothGpsManager.sats);
		assertEquals(4.5, BluetoothGpsManager.accuracy, 1e-6);

		// standing still: no course, the heading stays
		assertTrue(BluetoothGpsManager.parse("$GPRMC,123520,A,4807.038,N,01131.000,E,000.0,,230324,,*32"));
		assertEquals(LAT, BluetoothGpsManager.lat, 1e-9);
		assertEquals(0, BluetoothGpsManager.speed, 0);
		assertEquals(84.4, BluetoothGpsManager.heading, 1e-9);

		// Each of these must be rejected: a wrong checksum, no checksum, no leading dollar, the
		// two marked ones, a GGA without a fix, and too-short input.
		String[] skipped = { RMC.replace("*5B", "*5C"), RMC.substring(0, RMC.indexOf('*')), RMC.replace('$', '!'),
				"$GPRMC,123521,V,4807.038,N,01131.000,E,000.0,,230324,,*24",	// no fix
				"$GPRMC,123521,A,48x7.038,N,01131.000,E,000.0,,230324,,*7B",	// broken field
				"$GPGGA,123519,,,,,0,00,,,M,,M,,*6B", "$GPRMC*", "" };
		for (String s : skipped)
			assertFalse(s, BluetoothGpsManager.parse(s));
		// Rejected sentences leave the last good latitude and altitude as they were.
		assertEquals(LAT, BluetoothGpsManager.lat, 1e-9);
		assertEquals(592.3, BluetoothGpsManager.altitude, 1e-9);
	}

	@Test
	public void pairedDevicesAndMessagesWhenBluetoothIsMissingOffOrUnpaired() {
		App.launch();
		pair();
		BluetoothGpsManager.btFindPairedDevices();
		assertArrayEquals(new String[] { "GPS 10", "66:77:88:99:AA:BB" }, Global.PairedBluetoothDevices);
		assertEquals(2, Global.NumPairedBluetoothDevices);

		Global.GpsTypeString = "GPS 11";
		BluetoothGpsManager.OpenBluetoothGPS(true);
		App.idle();
		assertEquals("The Bluetooth GPS is not paired with this device", MainView.btn.getText().toString());

		// With Bluetooth off, the paired count drops to 0 and the message changes.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothGpsManager.btFindPairedDevices();
		assertEquals(0, Global.NumPairedBluetoothDevices);
		BluetoothGpsManager.OpenBluetoothGPS(true);
		App.idle();
		assertEquals("Bluetooth is off: switch it on and restart VelreLia", MainView.btn.getText().toString());

		// Without Bluetooth support, the paired list is empty rather than null.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BluetoothGpsManager.btFindPairedDevices();
		assertEquals(0, Global.PairedBluetoothDevices.length);
		BluetoothGpsManager.OpenBluetoothGPS(true);
		App.idle();
		assertEquals("This device has no Bluetooth", MainView.btn.getText().toString());
	}
}
