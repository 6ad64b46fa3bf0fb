/*
 * Runs the map application's single activity. onCreate checks that external storage is mounted and
 * that the developer option that destroys activities is off, then installs a MainView as content
 * and sets up the wake lock, accelerometer, battery receiver, device IDs and data folders. On
 * first start it shows a splash bitmap and runs DoStartUp on a background thread, which copies
 * assets, decodes bitmaps, loads settings, map, waypoints and tracks, then clears
 * Global.StartingUp and sends code 40. messageHandler answers code 40 on its own thread with
 * onEndStartUp, which starts the one-second ParUpdateTimer loop. The GPS listeners, the handler
 * and the timers share state through Global's static fields.
 */
package VelreLia.Main;

import VelreLia.Main.util.ObfuscatedString;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Its listeners, handler and runnable are static and reach the activity only through
 * Global.MapView's context, which they cast to Activity or Main, so they work only while that view
 * belongs to a live Main instance.
 */
public class Main extends Activity {


	private static boolean Archos5 = false;
	/**
	 * Assigned in onCreate only when GpsType is 1; gpsListener reads it, and it is registered only
	 * after this field is set.
	 */
	private static LocationManager locationManager = null;
	/**
	 * ParUpdateTimer is posted on this handler and reposts itself here.
	 */
	private static Handler mhandler = new Handler();
	public static Toast Message = null;
	/**
	 * Counts fixes received after startup; the location listener resets it once it passes 287.
	 */
	static long locationUpdateCount = 0;
	/**
	 * Created and started once, during the first startup, with Global.MapButtonTimeout as its
	 * length.
	 */
	static MapButtonTimer MapButtonCounter;
	private SensorManager sensorMan = null;
	/**
	 * initialize() is called first thing in onCreate, and onDestroy restores the previous handler
	 * before dropping this reference.
	 */
	protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(this);

	/**
	 * One-second housekeeping loop started by onEndStartUp. It reposts itself only inside the
	 * !StartingUp branch, so a run that finds StartingUp true ends the loop.
	 */
	private static Runnable ParUpdateTimer = new Runnable() {
		public void run() {
			if (Global.debug25)
				Global.WriteException("mrun 1");
			if (!Global.StartingUp) {
				if (Global.GpsActive) {
					// GpsActive is cleared after more than 10 s with no fix; onLocationChanged
					// stamps lastGpsTimeSystem. With a last fix at 5000 ms, a run at 15001 ms
					// clears the flag.
					if (System.currentTimeMillis() - Global.lastGpsTimeSystem > 10000) {
						Global.GpsActive = false;
					}
				} else {
					// With no live GPS the listener never triggers redraws, so this loop redraws
					// once a second. DrawLevel 3 is used when MapLoadedType is 3, and 1 otherwise.
					if (!Global.DrawSuspend && !Global.DrawMapOnly) {
						Global.DrawLevel = 1;
						if (Global.MapLoadedType==3)
							Global.DrawLevel = 3;
						MainView.RefreshScreen();
					}
				}
				if (Global.debug25)
					Global.WriteException("mrun 2");
				// Only on a change of map file is the title set, and only to the bare file name:
				// "/mnt/sdcard/VelreLia/Maps/world.map" gives "world.map". The cast needs
				// MapView's context to be a Main.
				if (!Global.lastMapFileName.equals(Global.MapFileName)) {
					File f = new File(Global.MapFileName);
					String s = f.getName();

					((Main) Global.MapView.getContext()).setTitle(s);

					Global.lastMapFileName = Global.MapFileName;
				}
				if (Global.debug25)
					Global.WriteException("mrun 3");
				// The delay is counted from this point, so each cycle lasts one second plus the
				// time the work above took.
				mhandler.postDelayed(this, 1000);
				if (Global.debug25)
					Global.WriteException("mrun 4");

			} // endif StartingUp
		}
	};

	// Gps Location Listener
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////
	private static final LocationListener MyLocationListener = new LocationListener() {
		// Fixes that arrive while StartingUp is true are dropped entirely, without counting or
		// timestamping. Later fixes mark GPS as active and started and store the time that
		// ParUpdateTimer checks.
		public void onLocationChanged(Location loc) {
			if (Global.debug25)
				Global.WriteException("loc 1");
			if (loc != null) {
				if (Global.StartingUp)
					return;
				locationUpdateCount++;
				Global.lastGpsTimeSystem = System.currentTimeMillis();
				Global.GpsActive = true;
				Global.GpsStarted = true;

				if (loc.getExtras() != null) {
					// A missing "satellites" extra reads as 0. Only a positive count overwrites
					// GpsNumSats, so the count gpsListener last stored is kept otherwise.
					int ss = loc.getExtras().getInt("satellites");
					if (ss > 0)
						Global.GpsNumSats = ss;
				}

				// onCreate registers this listener only when GpsType is 1, so this branch runs for
				// fixes from the built-in provider. The Location goes in with zeros for the
				// remaining arguments.
				if (Global.GpsType == 1) {
					Gps.ProcessGpsEvent(1, loc, 0, 0, 0, 0, 0, 0, 0);

				}
				if (Global.TrackingGps) {

					// Runs after ProcessGpsEvent, so the map search and the rotation see whatever
					// that call stored for this fix.
					MapSearch.mmCheck4NewMap(Global.GpsLat84, Global.GpsLon84); // if
																				// tracking
																				// select
																				// best
																				// map

					Gps.getMapRotation(Global.GpsTrueHeading); // update map rotation

					// Redraw rules match ParUpdateTimer: nothing while drawing is suspended or
					// map-only, and DrawLevel 3 for MapLoadedType 3.
					if (!Global.DrawSuspend && !Global.DrawMapOnly) {

						Global.DrawLevel = 1;
						if (Global.MapLoadedType==3)
							Global.DrawLevel = 3;
						
						MainView.RefreshScreen();
					}
				}

				if (Global.ALPHAtextExpired == 476548) {
					if (Global.ALPHAtextExpiredCounter > 10) {
					}
				}
				// The counter reaches 288 before the reset, so this check runs on every 288th fix
				// after startup. The outcome depends on the value cLib.SetLatLon returns and on
				// regOK.
				if (locationUpdateCount > 287) {
					locationUpdateCount = 0;

					if (cLib.SetLatLon(94628) != 383388383)
						if (Global.regOK) {
							Global.ALPHAtextExpired2 = 87564;
						}

				}
			}
			if (Global.debug25)
				Global.WriteException("loc 2");
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	};

	// Gps satellite tracker
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////
	private static final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		// Called for every GPS status event. It fetches a fresh GpsStatus each time, though only
		// the satellite-status case uses it.
		public void onGpsStatusChanged(int event) {
			if (Global.debug25)
				Global.WriteException("gstat 1");

			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			Iterator<GpsSatellite> satI = null;
			switch (event) {
			// The stop and first-fix events only toggle GpsStarted. onLocationChanged also sets it
			// on every fix.
			case GpsStatus.GPS_EVENT_STOPPED:
				Global.GpsStarted = false;
				break;

			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Global.GpsStarted = true;
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

				Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				satI = satellites.iterator();
				// The count is rebuilt from zero on every status event and counts only satellites
				// used in the fix. It overwrites the figure taken from the location extras.
				Global.GpsNumSats = 0;
				while (satI.hasNext()) {
					GpsSatellite satellite = satI.next();
					if (satellite.usedInFix()) {
						Global.GpsNumSats++;
					}

					int i = satellite.getPrn();
					// The 0–99 check keeps other PRNs out of the ParDrawGpsSatellites tables. Each
					// visible satellite gets a new record. Entries for satellites that have
					// dropped out are not cleared here.
					if (i >= 0 && i < 100) {
						ParDrawGpsSatellites.Sats[i] = new ParDrawGpsSatellites.SATSRECORD();
						ParDrawGpsSatellites.Sats[i].azimuth = satellite
								.getAzimuth();
						ParDrawGpsSatellites.Sats[i].snr = satellite.getSnr();
						ParDrawGpsSatellites.Sats[i].elevation = satellite
								.getElevation();
						ParDrawGpsSatellites.SatInUse[i] = satellite.usedInFix();
					}
				}

				break;

			}
			if (Global.debug25)
				Global.WriteException("gstat 2");

		}

	};

	// ---------------------------------------------- //
	static Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (Global.debug25)
				Global.WriteException("mh 1");

			// Codes 330 and 331 acquire and release the wake lock when the setting is switched on
			// and off. The lock is not reference-counted (onCreate), so a repeat does no harm.
			if (msg.what == 330) {
				// Code 330 acquires the lock only if WakeLockOn is on, and code 331 releases it
				// only if WakeLockOn is off. A code that disagrees with the flag is ignored.
				if (Global.WakeLockOn)
					Global.wakelockl.acquire();
			}
			if (msg.what == 331) {
				if (!Global.WakeLockOn)
					Global.wakelockl.release();
			}
			// Code 700 starts the MruMapList activity from the map view's context.
			if (msg.what == 700) {
				Intent iii = new Intent(Global.MapView.getContext(),
						MruMapList.class);
				Global.MapView.getContext().startActivity(iii);
			}

			// Code 40 comes from the startup thread once DoStartUp has returned.
			if (msg.what == 40) {
				onEndStartUp();
			}

			if (msg.what == 3) {
			}
			if (msg.what == 4) { // redraw screen
				MainView.RefreshScreen();
			}
			// Code 5 forces a full redraw at DrawLevel 1, then calls Global.backgroundGetTiles.
			if (msg.what == 5) { // redraw picture
				Global.DrawLevel = 1;
				MainView.RefreshScreen();
				Global.backgroundGetTiles();
			}

			// Code 1263 comes from onEndStartUp when check4Update reports a newer version. The
			// dialog offers only a close button.
			if (msg.what == 1263) { // new update available
				String s = rs.rs(rs.NewVersion);

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Global.MapView.getContext());

				builder.setMessage(s)
						.setCancelable(false)
						.setNegativeButton(rs.rs("Close"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				AlertDialog alert = builder.create();

				alert.show();
			}

			if (msg.what == 6) { // next page
				Parameters.NextPage();
			}
			if (msg.what == 7) { // prev page
				Parameters.PrevPage();
			}
			if (msg.what == 8) {
			}
			// Code 50 clears ParDrawBusy.
			if (msg.what == 50) {
				Global.ParDrawBusy = false;
			}
			if (msg.what == 51) {
			}

			// Code 83 opens the options menu, which onCreateOptionsMenu fills from a .dat file.
			if (msg.what == 83) { // open menu
				((Activity) Global.MapView.getContext()).openOptionsMenu();
			}

			if (msg.what == 84) { // dim screen
				android.view.WindowManager.LayoutParams layout = ((Activity) Global.MapView
						.getContext()).getWindow().getAttributes();
				Global.ScreenBrightness = layout.screenBrightness;
				// A window that follows the system brightness (-1) starts from the system setting.
				if (Global.ScreenBrightness < 0)
					Global.ScreenBrightness = Settings.System.getInt(Global.MapView.getContext().getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
				// Steps down by 0.1 with a floor of 0.1, so the screen never goes fully dark. With
				// a system setting of 128, the start is 128/255 ≈ 0.502 and the result is ≈ 0.402.
				Global.ScreenBrightness = (float) (Global.ScreenBrightness - .1);
				if (Global.ScreenBrightness < .1)
					Global.ScreenBrightness = (float) 0.1;
				layout.screenBrightness = Global.ScreenBrightness;
				((Activity) Global.MapView.getContext()).getWindow()
						.setAttributes(layout);
			}

			if (msg.what == 85) { // brighten screen
				android.view.WindowManager.LayoutParams layout = ((Activity) Global.MapView
						.getContext()).getWindow().getAttributes();
				Global.ScreenBrightness = layout.screenBrightness;
				if (Global.ScreenBrightness < 0) // the system setting, as for dimming
					Global.ScreenBrightness = Settings.System.getInt(Global.MapView.getContext().getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
				// Steps up by 0.1, capped at 1.0: 0.95 becomes 1.05, which is clamped to 1.0.
				Global.ScreenBrightness = (float) (Global.ScreenBrightness + .1);
				if (Global.ScreenBrightness > 1.0)
					Global.ScreenBrightness = (float) 1.0;
				layout.screenBrightness = Global.ScreenBrightness;
				((Activity) Global.MapView.getContext()).getWindow()
						.setAttributes(layout);

			}

			// Code 86 writes Global.ScreenBrightness to the window without changing it,
			// re-applying whatever value was stored there last.
			if (msg.what == 86) { // apply stored brightness
				android.view.WindowManager.LayoutParams layout = ((Activity) Global.MapView
						.getContext()).getWindow().getAttributes();
				layout.screenBrightness = Global.ScreenBrightness;
				((Activity) Global.MapView.getContext()).getWindow()
						.setAttributes(layout);

			}

			// Code 63 shows Global.TitleString. Code 64 below puts back the map file name and
			// syncs lastMapFileName, so ParUpdateTimer does not set the title a second time.
			if (msg.what == 63) { // set title
				((Main) Global.MapView.getContext())
						.setTitle(Global.TitleString);
			}
			if (msg.what == 64) { // reset title
				File f = new File(Global.MapFileName);
				String s = f.getName();
				((Main) Global.MapView.getContext()).setTitle(s);
				Global.lastMapFileName = Global.MapFileName;
			}
			// Code 71 acts only with storage present and when cLib.SetUTM(57975) returns something
			// other than the value compared. Closing the dialog clears LicenseNagShowing and turns
			// GPS tracking off.
			if (msg.what == 71) { // trial version nag
				if (Global.SDfound) {
					if (cLib.SetUTM(57975) != 56656556) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								Global.MapView.getContext());
						builder.setTitle(rs.rs(rs.TrialVersion));
						builder.setMessage(
								rs.rs(rs.NagString))
								.setCancelable(false)
								.setPositiveButton(new ObfuscatedString(new long[] { -554747191544767494L, 5494970217154917466L }).toString(),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												MainView.LicenseNagShowing = false;
												Global.TrackingGps = false;
												dialog.cancel();
											}
										});

						AlertDialog alert;
						// create and show are wrapped in a try, so a failure is printed instead of
						// reaching the handler's thread.
						try {
							alert = builder.create();
							MainView.LicenseNagShowing = true;
							alert.show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

			if (Global.debug25)
				Global.WriteException("mh 2");

		}
	};

	/**
	 * Stores the battery "level" extra, or 0 when the extra is missing. onCreate registers this
	 * receiver and onDestroy unregisters it.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Global.BatteryLevel = intent.getIntExtra("level", 0);
		}
	};

	static void SetMainTitle(String s) {

	}

	// Shutdown or resume
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void onStart() {
		super.onStart();
		// Acquiring in onStart pairs with the release in onStop.
		if (Global.WakeLockOn) {
			Global.wakelockl.acquire();

		}
	}

	@Override
	public void onStop() {
		// Listening stops while the activity is not visible; onResume registers the listener
		// again.
		sensorMan.unregisterListener(sensorlistener);
		// While the startup thread is still loading, nothing is saved, and neither is the state or
		// the track tail.
		if (!Global.StartingUp) {
			MySettings.SaveCurrentState();

			cLib.trSaveTrackTail(TrackUnit.trackCode, TrackUnit.trackLat,
					TrackUnit.trackLon, TrackUnit.trackAlt, TrackUnit.trackSpeed);
		
		}
		// The lock is not counted (onCreate), so one release undoes any acquire; if WakeLockOn went
		// off since onStart, message 331 has released it already.
		if (Global.WakeLockOn) {
			Global.wakelockl.release();
			

		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// sound pool
		SoundManager.cleanup();
		mDamageReport.restoreOriginalHandler();
		mDamageReport = null;
		Global.MapView = null;
		unregisterReceiver(mBatInfoReceiver); // registered in onCreate
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		sensorMan.registerListener(sensorlistener,
				sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@TargetApi(8)
	private void createAppFolder() {
		if (Build.VERSION.SDK_INT < 19)
			return;
		// getExternalFilesDir creates the folder if it is missing
		getExternalFilesDir("Data").getAbsolutePath();
	}

	// check error correcting code
	private int Calculate(String Luhn) {
		int sum = 0;

		for (int i = 0; i < Luhn.length(); i++) {
			sum += Global.Value(Luhn.substring(i, i + 1));
		}

		int[] delta = { 0, 1, 2, 3, 4, -4, -3, -2, -1, 0 };

		for (int i = Luhn.length() - 1; i >= 0; i -= 2) {
			// A value outside 0–9 throws an ArrayIndexOutOfBoundsException here.
			int deltaIndex = (int) Global.Value(Luhn.substring(i, i + 1));
			int deltaValue = delta[deltaIndex];

			sum += deltaValue;
		}

		// A sum ending in 0 would give 10, so that case is mapped to 0 to keep the result to one
		// digit.
		int mod10 = sum % 10;
		mod10 = 10 - mod10;
		if (mod10 == 10) {
			mod10 = 0;
		}

		return mod10;
	}

	// check error correcting code
	private boolean IMEI_Validate(String Luhn) {
		int LuhnDigit = (int) Global.Value((Luhn.substring(
				Luhn.length() - 1, Luhn.length())));
		String LuhnLess = (Luhn.substring(0, Luhn.length() - 1));
		return Calculate(LuhnLess) == LuhnDigit;
	}

	/**
	 * Resets each Global.DeviceID_* field, then fills them from the telephony, Build and Settings
	 * sources. onCreate calls it before InitializeCPPcode, which receives these fields.
	 */
	private void getAndroidID() {

		Global.DeviceID_GMAIL = "";
		Global.DeviceID_SIM = "";
		Global.DeviceID_SERIAL = "";
		Global.DeviceID_ANDROID = "";
		Global.DeviceID_MODEL = "";
		Global.DeviceID_MAIN = "";
		Archos5 = false;

		try {
			TelephonyManager tm = (TelephonyManager) getBaseContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice;
			// If getDeviceId returns null, the validation throws, the catch swallows it, and
			// DeviceID_SIM stays null until the checks below turn it into "xx". An ID that fails
			// the check digit becomes "" and later "xx".
			tmDevice = tm.getDeviceId();
			Global.DeviceID_SIM = tmDevice;
			if (!IMEI_Validate(Global.DeviceID_SIM))
				Global.DeviceID_SIM = "";
		} catch (Exception e) {
		}

		// The API 9 guard keeps the serial lookup off older platforms.
		if (Build.VERSION.SDK_INT >= 9)
			get_Build_Serial.getSerial();

		Global.DeviceID_ANDROID = android.provider.Settings.Secure.getString(
				getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		Global.DeviceID_MODEL = android.os.Build.MODEL + android.os.Build.PRODUCT;

		// Joins six Build fields with "|" as separators.
		String id_1 = android.os.Build.MODEL + "|" + android.os.Build.HOST
				+ "|" + android.os.Build.BRAND + "|" + android.os.Build.TAGS
				+ "|" + android.os.Build.BOARD + "|" + android.os.Build.PRODUCT;

		String id_2 = "";

		String serial = null;
		try {

			// Reads the system property "ro.serialno" by reflection. Any failure leaves serial
			// null.
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}

		// A serial of 5 characters or fewer is ignored. The Android ID is then used instead, and a
		// null value or the text "null" leaves id_2 empty.
		if (serial != null)
			if (serial.length() > 5)
				id_2 = serial;

		if (id_2.equals("")) {
			id_2 = android.provider.Settings.Secure.getString(
					getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			if (id_2 == null || id_2.equals("null"))
				id_2 = "";
		}

		// AndroidIDx keeps a "|" between the two parts; DeviceID_MAIN joins them directly.
		Global.AndroidIDx = id_2 + "|" + id_1;
		Global.DeviceID_1 = id_1;
		Global.DeviceID_MAIN = id_2 + id_1;

		cLib.setTimeZone("10");

		if (Global.DeviceID_SIM == null)
			Global.DeviceID_SIM = "";
		if (Global.DeviceID_GMAIL == null)
			Global.DeviceID_GMAIL = "";
		if (Global.DeviceID_SERIAL == null)
			Global.DeviceID_SERIAL = "";
		if (Global.DeviceID_ANDROID == null)
			Global.DeviceID_ANDROID = "";
		if (Global.DeviceID_MODEL == null)
			Global.DeviceID_MODEL = "";
		if (Global.DeviceID_1 == null)
			Global.DeviceID_1 = "";

		// Fields still holding the "" literal, assigned at the start, by the failed check or by
		// the null checks above, are set to "xx".
		if (Global.DeviceID_SIM == "")
			Global.DeviceID_SIM = "xx";
		if (Global.DeviceID_GMAIL == "")
			Global.DeviceID_GMAIL = "xx";
		if (Global.DeviceID_SERIAL == "")
			Global.DeviceID_SERIAL = "xx";
		if (Global.DeviceID_ANDROID == "")
			Global.DeviceID_ANDROID = "xx";
		if (Global.DeviceID_MODEL == "")
			Global.DeviceID_MODEL = "xx";
		if (Global.DeviceID_1 == "")
			Global.DeviceID_1 = "xx";

		return;
	}

	// onCreate
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Postmortem
		mDamageReport.initialize();

		// make sure the SD card is mounted
		//
		boolean rr = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Without mounted storage, SDfound is cleared, so the startup block at the end is skipped.
		// The dialog's only button ends the process.
		if (!rr) {
			Global.Stopped = true;
			Global.SDfound = false;
			ShowAlertSD();
		}

		// When the developer option that destroys activities is on, the app is stopped the same
		// way.
		if(android.provider.Settings.System.getInt(getContentResolver(),
				android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1)
		{
			Global.Stopped = true;
			Global.SDfound = false;
			ShowAlertDNKA();
		}
			
		// A new MainView is built on every onCreate, so casts of Global.MapView's context reach
		// the current activity and not a destroyed one.
		if (Global.MapView != null) {
			Global.MapView = null;
		}

		if (Global.MapView == null)
			Global.MapView = new MainView(this);

		setContentView(Global.MapView);

		registerForContextMenu(Global.MapView);

		// Wake lock
		// ///////////////////////////////////////////////////////////////////////////
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		Global.pm = pm;
		// Not reference-counted, so one release() undoes any number of acquire() calls. It is
		// created here, before onStart acquires it.
		Global.wakelockl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
				"MyWakelock");
		Global.wakelockl.setReferenceCounted(false);

		// Create standard toast message
		// ///////////////////////////////////////////////////////////////////////////
		Message = new Toast(this);

		// Sensor
		// ///////////////////////////////////////////////////////////////////////////
		sensorMan = (SensorManager) getSystemService(SENSOR_SERVICE);
		// onResume registers the same listener again for the accelerometer.
		sensorMan.registerListener(sensorlistener,
				sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);


		// Package data folder and title
		///////////////////////////////////////////////////////////////////////////
		try {
			// If the package can't be found, the stack trace is printed and PackageFolder is left
			// unchanged.
			Global.PackageFolder = getPackageManager().getApplicationInfo(
					getPackageName(), 0).dataDir;
		} catch (PackageManager.NameNotFoundException e2) {
			e2.printStackTrace();
		}

		DecimalFormat dec = new DecimalFormat("#0.00");
		// Shows the version with two decimals, e.g. 3.5 as "3.50". The title is later replaced by
		// the map file name.
		setTitle("VelreLia Version " + dec.format(Global.VersionNumber));

		// do some checks
		///////////////////////////////////////////////////////////////////////////
		Global.expired5 = 16;
		// Must run before cLib.InitializeCPPcode below, which receives the IDs gathered here.
		getAndroidID();

		
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// get screen size
		///////////////////////////////////////////////////////////////////////////
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
	
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		Global.ScreenHeight = dm.heightPixels;
  
        Global.Density  = getResources().getDisplayMetrics().density;
        
		// Multiplying by 1.0 forces floating division: 800×480 gives 1.667, and DoStartUp picks
		// the landscape parameter file whenever the ratio is above 1.2.
		Global.AspectRatio = 1.0 * width / height;

		
		createAppFolder();

		
		// Setup directories and files for operating system
		///////////////////////////////////////////////////////////////////////////
		Global.InternalFilePath = getFilesDir().getAbsolutePath();
		Global.sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Global.sdAppPath = Global.sdPath + "/VelreLia";

		// System files
		Global.MakeFolder(Global.sdAppPath + "/System Files");

		Global.SysMapFilePath = Global.sdPath + "/VelreLia/Maps";
		Global.MapFilePath = Global.sdPath + "/VelreLia/Maps";
		Global.LastMap = Global.sdPath + "/VelreLia/Maps/world.map";

		Global.SysDataFilePath = Global.sdPath + "/VelreLia/Data";
		Global.MakeFolder(Global.SysDataFilePath);
		Global.MakeFolder(Global.SysDataFilePath + "/Waypoints");

		Global.DataFilePath = Global.sdPath + "/VelreLia/Data";
		Global.NameSearchFilePath = Global.sdPath + "/VelreLia/Name Search";

		// Loaded paths can replace the defaults set just above. The folders are created after this
		// call, so they follow the loaded values.
		MySettings.LoadFilePaths();

		Global.lastMapOpenFolder = Global.MapFilePath;
		Global.MakeFolder(Global.MapFilePath);
		Global.MakeFolder(Global.DataFilePath);
		Global.MakeFolder(Global.NameSearchFilePath);

		
		Global.expired5 = cLib.SdAppPath(Global.sdAppPath,
				Global.InternalFilePath, Global.MapFilePath, Global.DataFilePath);
		Global.expired5 = 16;
		
		
		// The file's presence alone turns on development mode; DoStartUp then loads the simulator
		// track.
		if (Global.FileExists(Global.sdAppPath + "/1.dev")) {
			Global.development = true;
		}

		// check if sd card is ok
		// open initial parameters file
		// show splash screen
		///////////////////////////////////////////////////////////////////////////
		if (Global.SDfound) {
			// get start time and show splash screen
			if (Global.StartingUp) {
				Global.ProgramStartTime = System.currentTimeMillis();
				Global.LicenseNagStartTime = System.currentTimeMillis();

				BitmapFactory.Options DecodeOptions = new BitmapFactory.Options();
				DecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
				// SplashBmpLock guards SplashBmp; DoStartUp sets the bitmap to null under the same
				// lock when it finishes.
				Global.SplashBmpLock.lock();
				Global.StartMessage = "Loading VelreLia ....";
				Global.SplashBmp = BitmapFactory.decodeResource(
						this.getResources(), R.drawable.image3,
						DecodeOptions);
				Global.SplashBmpLock.unlock();

				// initialize program specific information
				Global.getParFileName(width,height);

				// setup c++ code
				cLib.InitializeCPPcode(Global.DeviceID_1,
						Global.DeviceID_MAIN, Global.DeviceID_GMAIL, Global.DeviceID_SIM, Global.DeviceID_SERIAL, Global.DeviceID_ANDROID, Global.DeviceID_MODEL );

				Global.StartMessage = rs
						.rs("Loading Language ....");
				MainView.RefreshScreen();

				// The language configuration is loaded first because LoadStrings needs
				// lastLanguageFileName.
				MySettings.LoadLastLanguageFileCfg();

				rs.LoadStrings(Global.lastLanguageFileName);
				MainView.RefreshScreen();

				// Started only after the strings are loaded, since DoStartUp's progress messages
				// go through rs.rs.
				StartupSplashThread();
				
				// When regOK is false, MyCount opens datum_entry after 3 s; the one-second tick
				// does nothing.
				Global.regOK = cLib.CheckWpFileExists("", "", 2, 49856);
				if (!Global.regOK) { // nag screen
				 MyCount counter = new MyCount(3000, 1000);
				 counter.start();
				}

				// After MapButtonTimeout ms, MapButtonTimer.onFinish turns the map buttons off.
				MapButtonCounter = new MapButtonTimer(Global.MapButtonTimeout,
						1000); // onTick timer in miliseconds
				MapButtonCounter.start();				
				
			}

			// The GPS type is reloaded on every creation while storage is present, so the
			// listeners are registered again each time.
			MySettings.LoadGpsType();
			// Open gps
			// ///////////////////////////////////////////////////////////////////////////
			try {
				if (Global.GpsType == 1) {
					locationManager = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);

					// If no LocationManager is returned, the requestLocationUpdates call below
					// throws, and the catch shows the toast.
					if (!(locationManager == null)) {
						if (!locationManager
								.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							// A disabled provider only prompts the user; the updates are requested
							// anyway, with zero minimum time and distance.
							buildAlertMessageNoGps();
						}
					}

					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 0, 0,
							MyLocationListener);

					locationManager.addGpsStatusListener(gpsListener);

				}

				if (Global.GpsType == 2)
					BluetoothGpsManager.OpenBluetoothGPS(true);

			} catch (Exception e) {
				Toast.makeText(
						this,
						rs
								.rs("GPS could not be initialized"),
						Toast.LENGTH_LONG).show();
			}

		} // if SDfound
		
		
	}

	public void ShowAlertSD() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String s = rs.rs("The SD Card is not mounted");
		builder.setMessage(s)
				.setCancelable(false)
				.setNegativeButton(rs.rs("Close Application"),
						new DialogInterface.OnClickListener() {
							// Calls setResult(1), then ends the whole process rather than just the
							// activity.
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// end activity and kill the process
								Main.this.setResult(1);
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public void ShowAlertDNKA() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String s = rs.rs("The option 'Do not keep activities' (also called 'Immediately destroy activities') is set ON in Android Developer Options. The option 'Do not keep activites' is a developer option and should not be set under normal user-conditions. VelreLia will not run with this option set ON.");
 		builder.setMessage(s)
				.setCancelable(false)
				.setNegativeButton(rs.rs("Close Application"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// end activity and kill the process
								Main.this.setResult(1);
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						});

		AlertDialog alert = builder.create();

		alert.show();
	}
	
	/**
	 * Runs on the thread from StartupSplashThread and must finish before code 40 is sent. Clearing
	 * StartingUp at the end is what lets the location listener, onStop's saving and ParUpdateTimer
	 * act.
	 */
	public void DoStartUp() {
		try { // splash screen
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Global.StartMessage = rs
				.rs("Loading Configuration ....");
		MainView.RefreshScreen();

		// vn keeps the version stored before this run, even after the save. It is that old version
		// that the copy calls and the check below receive.
		float vn = MySettings.LoadVersionNumber();
		if (vn != Global.VersionNumber)
			MySettings.SaveVersionNumber();

		// Copy system data files
		// /////////////////////////////////////////////////////////////////////////

		Global.MakeFolder(Global.sdAppPath + "/Maps");
		Global.MakeFolder(Global.sdAppPath + "/Sound Files");
		
		Global.MakeFolder(Global.sdAppPath + "/System Data");

		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Main Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Operations Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Configuration Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Map Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Navigation Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/General Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Options Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Tracks Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Update Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Waypoints Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Menus/Route Menu");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars/Main Toolbar");
		Global.MakeFolder(Global.sdAppPath + "/System Data/Toolbars/Navigation Toolbar");
				
		Global.CopyAssets("VelreLia",vn);
		Global.CopyAssets("Maps",vn);
		Global.CopyAssets("Sound Files",vn);
		Global.CopyAssets("System Data/Menus/Main Menu",vn);
		Global.CopyAssets("System Data/Menus/General Menu",vn);
		Global.CopyAssets("System Data/Menus/Operations Menu",vn);
		Global.CopyAssets("System Data/Menus/Configuration Menu",vn);
		Global.CopyAssets("System Data/Menus/Map Menu",vn);
		Global.CopyAssets("System Data/Menus/Navigation Menu",vn);
		Global.CopyAssets("System Data/Menus/Options Menu",vn);
		Global.CopyAssets("System Data/Menus/Tracks Menu",vn);
		Global.CopyAssets("System Data/Menus/Update Menu",vn);
		Global.CopyAssets("System Data/Menus/Waypoints Menu",vn);		
		Global.CopyAssets("System Data/Menus/Route Menu",vn);	
		Global.CopyAssets("System Data/Toolbars/Main Toolbar",vn);	
		Global.CopyAssets("System Data/Toolbars/Navigation Toolbar",vn);

		// Strings are read again after a version change, so the language file is read after the
		// asset copies above.
		if (vn != Global.VersionNumber)
		{
			rs.LoadStrings(Global.lastLanguageFileName);
			MainView.RefreshScreen();
		}

		// Copy city files
		// /////////////////////////////////////////////////////////////////////////
		Global.SaveRawResource(
				getBaseContext().getResources().openRawResource(
						R.raw.world_cities_zip), 7, vn);

		Global.SaveRawResource(
				getBaseContext().getResources().openRawResource(
						R.raw.world_cities_types), 8, vn);

		// loading tile and satellite image
		// /////////////////////////////////////////////////////////////////////////
		BitmapFactory.Options DecodeOptions = new BitmapFactory.Options();
		DecodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// Setting both densities to 1 turns off density scaling, so these bitmaps keep their
		// resource pixel sizes.
		DecodeOptions.inTargetDensity = 1;
		DecodeOptions.inDensity = 1;

		 Bitmap LoadingTile = BitmapFactory.decodeResource(this.getResources(),
		 R.drawable.loading_tile,DecodeOptions);
		
		// 32768 bytes hold 16384 16-bit pixels, such as one 128×128 RGB_565 tile.
		// copyPixelsToBuffer throws if the bitmap needs more than that.
		ShortBuffer sb = ByteBuffer.allocateDirect(32768).order(ByteOrder.nativeOrder()).asShortBuffer();
		LoadingTile.copyPixelsToBuffer(sb);
		cLib.SetLoadTile(sb);

		Global.SatEarth = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.satearth,DecodeOptions);
		
		// copy button images Make sure you set the bitmap color to 565
		// //////////////////////////////////////////////////////////////////////////
		BitmapFactory.Options DecodeOptions2 = new BitmapFactory.Options();
		DecodeOptions2.inPreferredConfig = Bitmap.Config.RGB_565;

		Global.bHighlightmb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.button_circle_g, DecodeOptions2);

		Global.bNextPage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.page_right, DecodeOptions2);
		Global.bPrevPage = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.page_left, DecodeOptions2);
		Global.bConfig = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.options_menu, DecodeOptions2);

		Global.bGpsTracking = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.gps_tracking, DecodeOptions2);

		// screen move buttons
		Global.bR1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbr1, DecodeOptions2);
		Global.bR2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbr2, DecodeOptions2);
		Global.bL1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbl1, DecodeOptions2);
		Global.bL2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbl2, DecodeOptions2);
		Global.bU1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbu1, DecodeOptions2);
		Global.bU2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbu2, DecodeOptions2);
		Global.bD1 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbd1, DecodeOptions2);
		Global.bD2 = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.mvbd2, DecodeOptions2);

		Global.bARW = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_routewp_add, DecodeOptions2);
		Global.bIRW = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_routewp_insert, DecodeOptions2);
		Global.bSRW = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_routewp_list, DecodeOptions2);
		Global.bSR = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_route_save, DecodeOptions2);
		Global.bCR = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_route_clear, DecodeOptions2);
		Global.bMMV = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_move_show, DecodeOptions2);
		Global.bRQ = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tb_route_close, DecodeOptions2);

		// Initialize track logs
		// /////////////////////////////////////////////////////////////////////////
		TrackUnit.InitTrackLogs();

		// Load mru list, configuration and paramaters files
		///////////////////////////////////////////////////////////////////////////
		MySettings.LoadConfiguration();
		MySettings.LoadGpsSpeedFactor();
		MySettings.LoadUpdateServer();
		MySettings.LoadCurrentState();
		MySettings.LoadMruMapList();

		MySettings.LoadLastNameSearchFileCfg();

		// check that the folders and last map exist
		if (!Global.FileExists(Global.MapFilePath))
			Global.MapFilePath = Global.sdPath + "/VelreLia/Maps";
		if (!Global.FileExists(Global.DataFilePath))
			Global.DataFilePath = Global.sdPath + "/VelreLia/Data";
		if (!Global.FileExists(Global.NameSearchFilePath))
			Global.NameSearchFilePath = Global.sdPath
					+ "/VelreLia/Name Search";
		if (!Global.FileExists(Global.LastMap))
			Global.LastMap = Global.sdPath + "/VelreLia/Maps/world.map";

		// rebuild parameter file names if a parameter file is missing
		if (!Global.FileExists(Global.ParFileLandscape)) {
			Display display = getWindowManager().getDefaultDisplay(); 
			int width6 = display.getWidth();  // deprecated
			int height6 = display.getHeight();  // deprecated
			
			Global.getParFileName(width6,height6);
		}

		if (!Global.FileExists(Global.ParFilePortrait)) {
			Display display = getWindowManager().getDefaultDisplay(); 
			int width7 = display.getWidth();  // deprecated
			int height7 = display.getHeight();  // deprecated
			
			Global.getParFileName(width7,height7);
		}
		
				
		// Release wakelock if not used
		//////////////////////////////////////////////////////////////////////////
		if (!Global.WakeLockOn)
			Global.wakelockl.release();

		// Sound files
		//////////////////////////////////////////////////////////////////////////
		// sound pool
		SoundManager.getInstance();
		SoundManager.initSounds(this);
		SoundManager.loadSounds();

		// Settings and parameters
		//////////////////////////////////////////////////////////////////////////
		Global.License_X2 = cLib.SetUTM(57975);
		Parameters.InitParameterFields();
		// A ratio above 1.2 opens the landscape file, so 480×800 (0.6) opens the portrait one.
		if (Global.AspectRatio > 1.2) {
			Parameters.OpenParFile(Global.ParFileLandscape);
		} else {
			Parameters.OpenParFile(Global.ParFilePortrait);
		}
		Parameters.GotoPage();
		cLib.CheckIfSdExists();
				
		// Load last map and waypoints
		/////////////////////////////////////////////////////////////////////////
		Global.StartMessage = rs
				.rs("Loading Waypoints ....");
		MainView.RefreshScreen();
		MySettings.LoadLastMapCfg();
		Map.OpenMap(Global.LastMap);
		MySettings.LoadLastMapPosition();
		// Only a position whose latitude and longitude sum to something other than zero moves the
		// map centre. A 0,0 position leaves mapCx and mapCy unchanged here.
		if (Global.LastMapPosLat + Global.LastMapPosLon != 0) {
			Global.mapCx = cLib.LatLon2x(Global.LastMapPosLat, Global.LastMapPosLon);
			Global.mapCy = cLib.LatLon2y(Global.LastMapPosLat, Global.LastMapPosLon);
		}
		cLib.wpLoadBinaryWaypoints();

		// startup commands below here
		//////////////////////////////////////////////////////////////////////////
		if (Global.IndexMapsStart) {
			Global.StartMessage = rs
					.rs("Indexing Maps ....");
			MainView.RefreshScreen();
			MapSearch.IndexMaps2();
		}

		Global.StartMessage = rs.rs("Loading Tracks ....");
		MainView.RefreshScreen();
		// All tracks are cleared before loading, so the folder and user tracks are not added on
		// top of earlier ones.
		cLib.trClearAllTracks();

		TrackUnit.LoadUserTracksFromFolder();

		TrackUnit.LoadUserTracks();

		MySettings.LoadLastRouteFileCfg();

		// A route is loaded only when a route file name was stored.
		if (Global.lastRouteFileName.length() > 0)
			cLib.rtLoadRouteFile(Global.lastRouteFileName, Global.lastRouteNum);

		Sms.InitializeSms();

		Global.License_X3 = cLib.SetLatLon(94628);

		// close splash screen
		Global.SplashBmpLock.lock();
		Global.SplashBmp = null;
		Global.SplashBmpLock.unlock();

		// The same return-value check as in the location listener, this time setting
		// MaxPirateWaypoints when regOK is true.
		if (cLib.SetLatLon(94628) != 383388383)
			if (Global.regOK) {
				Global.MaxPirateWaypoints = 3;
			}

		if (Global.development)
			Global.LoadSimTrack("simtrack.plt");// simulator

		Global.StartingUp = false;
		// The parameter view takes the map view's current size, read from this thread after
		// startup.
		Parameters.ParViewWidth = Global.MapView.getWidth();
		Parameters.ParViewHeight = Global.MapView.getHeight();
		MainView.RefreshScreenClear();

	};

	/**
	 * Runs from code 40 on messageHandler's thread. It starts the one-second loop, then calls
	 * check4Update and posts code 1263 when it returns true.
	 */
	public static void onEndStartUp() {

		mhandler.postDelayed(ParUpdateTimer, 1000);

		if (Global.CheckUpdates)
			if (Global.check4Update(false))
				messageHandler.sendEmptyMessage(1263);

	};

	// ///////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////////////////////
	protected void StartupSplashThread() {
		// DoStartUp runs off the thread that called onCreate, and its completion is reported back
		// through messageHandler.
		new Thread() {
			public void run() {
				DoStartUp();
				messageHandler.sendEmptyMessage(40);

			}
		}.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (Global.StartingUp) {
		}
	}

	private void buildAlertMessageNoGps() {
		// "Yes" opens the location source settings with request code 0; "No" only closes the
		// dialog. The caller requests updates whichever is chosen.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				rs
						.rs("Your GPS seems to be disabled, do you want to enable it?"))
				.setCancelable(false)
				.setPositiveButton(rs.rs("Yes"),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								final Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 0);
							}
						})
				.setNegativeButton(rs.rs("No"),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	// Menu handling
	// //////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Global.debug25)
			Global.WriteException("oar 1");
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 from any child activity, such as datum_entry started by MyCount, ends
		// the app via Global.quit.
		if (resultCode == 1)
			Global.quit();
		if (Global.debug25)
			Global.WriteException("oar 2");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Volume keys, I, O and Back are consumed by returning true, so the volume does not change
		// and Back does not close the activity. All other keys go to the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_I:
		case KeyEvent.KEYCODE_O:
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			result = true;
			break;
			
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/**
	 * Reads the file line by line and adds a menu item for each line whose first comma field is
	 * "b1". The second field is the item id, which onMenuItemSelected passes to DoCommand, and the
	 * third, after rs.rs, is the label. A missing file prints a trace and adds nothing.
	 */
	void LoadDatFile(String fn, Menu menu) {
		FileInputStream fis;

		try {
			fis = new FileInputStream(fn);
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream dis = new DataInputStream(bis);

			String s;
			int j;

			int k = 0;
			while (dis.available() != 0) {
				s = dis.readLine();
				if (Global.CommaReadString(s, 1, "").equals("b1")) {
					// A non-numeric id field gives id 0, an item that runs no command.
					j = Global.str2int(Global.CommaReadString(s, 2, "0"));
					String s2 = rs.rs(Global.CommaReadString(s, 3,
							"0"));
					menu.add(0, j, 2, s2);
					k++;
				}
			}

			fis.close();
			bis.close();
			dis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// A menu file under "User Menus" takes precedence over the standard one.
		String fn = Global.sdAppPath
				+ "/System Data/User Menus/Options Menu/Options Menu.dat";

		if (!Global.FileExists(fn))
			fn = Global.sdAppPath
					+ "/System Data/Menus/Options Menu/Options Menu.dat";
		
		LoadDatFile(fn, menu);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// The id read from the .dat file becomes the command number, given to DoCommand with -1 as
		// its first argument.
		int k = item.getItemId();
		ParDoCommand.DoCommand(-1, k);

		return super.onOptionsItemSelected(item);

	}

	/**
	 * A countdown that only acts when it ends: it opens datum_entry for a result. With
	 * Global.Alpha set, regOK is cleared first.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Intent i = new Intent(getApplication(), datum_entry.class);

			if (Global.Alpha)
				Global.regOK = false;
			startActivityForResult(i, 0);
		}

		@Override
		public void onTick(@SuppressWarnings("unused") long millisUntilFinished) {
		}
	}

	/**
	 * Measures changes in acceleration and records the running minimum and maximum in Global.
	 */
	private SensorEventListener sensorlistener = new SensorEventListener() {

		public volatile float direction = 0;
		public volatile float inclination;
		public volatile float rollingZ = 0;
		public volatile float kFilteringFactor = (float) 0.05;
		public float aboveOrBelow = 0;
		

		private float mAccel; // acceleration apart from gravity
		private float mAccelCurrent; // current acceleration including gravity
		private float mAccelLast; // last acceleration including gravity

		@Override
		public void onAccuracyChanged(@SuppressWarnings("unused") Sensor sensor,
				@SuppressWarnings("unused") int accuracy) {

		}

		public void onSensorChanged(SensorEvent se) {
			if (Global.debug25)
				Global.WriteException("sensor 1");

			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// The magnitude of the acceleration vector, about 9.81 at rest.
			mAccelCurrent = (float) Math.sqrt((double) (x * x + y * y + z * z));
			float delta = mAccelCurrent - mAccelLast;
			// Adds the change in magnitude to a sum that decays by 0.9 per event. At rest the
			// delta is 0 and mAccel shrinks toward 0. The first event compares with 0, so it adds
			// about 9.81.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			Global.Acceleration = mAccel;
			// -777 marks that no value has been recorded yet, so the first reading sets both the
			// maximum and the minimum.
			if (Global.maxAcceleration == -777) {
				Global.maxAcceleration = Global.Acceleration;
			}

			if (Global.Acceleration > Global.maxAcceleration) {
				Global.maxAcceleration = Global.Acceleration;
			}

			if (Global.minAcceleration == -777) {
				Global.minAcceleration = Global.Acceleration;
			}

			if (Global.Acceleration < Global.minAcceleration) {
				Global.minAcceleration = Global.Acceleration;
			}

			if (Global.debug25)
				Global.WriteException("sensor 2");
		}
	};

	/**
	 * Its only effect is to turn the map buttons off once the timeout has passed; the ticks do
	 * nothing.
	 */
	public class MapButtonTimer extends CountDownTimer {
		public MapButtonTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // this get called only once
			if (Global.debug25) Global.WriteException("mbt 1");
			Global.MapButtonsOn = false;
		}
		@Override
		public void onTick(
				@SuppressWarnings("unused") long millisUntilFinished) { //this gets called multiple times
		
		}
	}
	
}
