/*
 * Shares positions by SMS. LoadSmsData reads settings from sms_data.txt into static fields, and
 * InitializeSms then starts a timer that sends the current WGS84 position to every stored number
 * once the interval has passed and the device has moved far enough. Incoming texts carrying the
 * marker are caught by onReceive and turned by ProcessSMS into named waypoints. All state is
 * static and shared by the timer thread, the receiver and the callers.
 */
package VelreLia.Main;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Sms extends BroadcastReceiver 
{
	static boolean smsActive = false;
	static boolean smsAutoSend = false;
	static boolean smsPutAltInDesc = false;
	static int smsStaticLock = 25;
	static String smsID = "";
	static String smsFriendlyName = "xxx";
	static int smsSendInterval = 10;
	/**
	 * Fixed room for 20 numbers; smsNumTo counts the filled slots, and SEND_TO lines beyond 20 are
	 * ignored.
	 */
	static String smsSendToPhoneNumber[] = new String[20];
	static int smsNumTo = 0;
	
	private static Timer smsTimer;
	
	/**
	 * Wall-clock time in milliseconds before which auto-send waits.
	 */
	static long smsNextTime = 0;
	/**
	 * Position of the last send; it starts at 0,0, so the first unforced send goes out unless the
	 * device is within the lock distance of 0,0.
	 */
	static double smsLastLat = 0;
	static double smsLastLon = 0;

	public static void InitializeSms()
	{
		if (LoadSmsData())
		{
			// The first automatic send waits one full interval; e.g. interval 10 gives 600000 ms.
			smsNextTime = System.currentTimeMillis() + smsSendInterval * 60 * 1000;
			smsTimer = new Timer();
			smsTimer.schedule(new TimerTask()
			{
				public void run()
				{
					smsTimerMethod();
				}
			}, 30000, 20000);
		}
	}

	private static void smsTimerMethod()
	{
		// smsNextTime moves forward only when the send returns true; a false result (not moved far
		// enough) is retried on the next poll.
		if (smsAutoSend && System.currentTimeMillis() >= smsNextTime)
			if (smsSendSMSPosition(false))
				smsNextTime = System.currentTimeMillis() + smsSendInterval * 60 * 1000;
	}

	public static boolean smsSendSMSPosition(boolean Force)
	{
		// Returns true when inactive or without numbers, so the timer reschedules instead of
		// retrying every poll.
		if (!smsActive)
			return true;
		
		if (smsNumTo == 0)
		{
			Global.MainViewMessage(rs.rs("SMS Position - No phone numbers to send to!"));
			return true;
		}
		
		if (!Force)
		{
			double d = cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, smsLastLat, smsLastLon);
    		// An unforced send is skipped when the device is less than smsStaticLock metres from
    		// the last sent position.
    		if (d < smsStaticLock) return false;
		}
		
		smsLastLat = Global.GpsLat84;
		smsLastLon = Global.GpsLon84;
		
		// Field 1 is the ID joined to the marker, followed by name, latitude and longitude with 10
		// decimals, and altitude with 2; ProcessSMS reads fields 2 to 5.
		String msg = Global.Comma2dot(smsID) + "sms_VelreLia";
			   msg = msg + "," + Global.Comma2dot(smsFriendlyName);
			   msg = msg + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsLat84,10));
			   msg = msg + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsLon84,10));
			   msg = msg + "," + Global.Comma2dot(Global.f2strfixed(Global.GpsAltitude,2));

		try
		{
			// Send errors are swallowed and true is still returned, so the next send time still
			// advances.
			PendingIntent pi = PendingIntent.getActivity(Global.MapView.getContext(), 0, new Intent(Global.MapView.getContext(),Sms.class), 0);
			SmsManager sms = SmsManager.getDefault();
			Global.MainViewMessage(rs.rs("SMS position Sent"));
			for (int i = 0; i < smsNumTo; i++)
				sms.sendTextMessage(smsSendToPhoneNumber[i], null, msg, pi, null);
		}
		catch (Exception e)
		{
		}
		return true;
	}

	static public boolean LoadSmsData()
	{
		boolean Success = false;
		String Line = new String();

		// These four are reset; the other settings keep earlier values when the file lacks them.
		smsID = "";
		smsActive = false;
		smsAutoSend = false;
		smsNumTo = 0;
		
		String fn = Global.DataFilePath + "/sms_data.txt";
		if (Global.FileExists(fn))
		{
			try
			{
				FileInputStream fis = new FileInputStream( Global.DataFilePath + "/sms_data.txt" );
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);
				// Lines starting with ";" are comments; field 1 is the key, compared in upper
				// case, and field 2 is the value.
				while (dis.available() != 0)
				{
					Line = dis.readLine().trim();
					if (Line.length() != 0)
					{
						if (!Line.substring(0, 1).equals(";"))
						{
							String s = Global.CommaReadString(Line, 1, "");
							s = s.toUpperCase();

							if (s.equals("ACTIVE"))
							{
								String value = Global.CommaReadString(Line, 2, "xxx");
								value = value.toUpperCase(); 
								if (value.equals("TRUE")) {
									smsActive = true;
								}
							}

							if (s.equals("AUTO_SEND"))
							{
								String value = Global.CommaReadString(Line, 2, "xxx");
								value = value.toUpperCase(); 
								if (value.equals("TRUE")) {
									smsAutoSend = true;
								}
							}
							
							if (s.equals("ALT_IN_DESC"))
							{
								String value = Global.CommaReadString(Line, 2, "xxx");
								value = value.toUpperCase(); 
								if (value.equals("TRUE")) {
									smsPutAltInDesc = true;
								}
							}

							if (s.equals("ID"))
							{
								smsID = Global.CommaReadString(Line, 2, "");
							}

							if (s.equals("NAME"))
							{
								smsFriendlyName = Global.CommaReadString(Line, 2, "xxx");
							}

							if (s.equals("INTERVAL"))
							{
								smsSendInterval = Global.str2int( Global.CommaReadString(Line, 2, "10"));
							}

							if (s.equals("STATIC_LOCK"))
							{
								smsStaticLock = Global.str2int( Global.CommaReadString(Line, 2, "25"));
							}
							
							if (s.equals("SEND_TO"))
							{
								if (smsNumTo < 20) {
									smsSendToPhoneNumber[smsNumTo] = Global.CommaReadString(Line, 2, "");
									smsNumTo++;
								}
							}
						}
					}
				}
				fis.close();
				bis.close();
				dis.close();
				// Success is set only after the whole file is read; a missing file returns false,
				// and InitializeSms then starts no timer.
				Success = true;
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return Success;
	}

	public static void ProcessSMS(String s)
	{
		double lat,lon,alt;
		double lat84,lon84;
		int n;
		String desc,name;
		
		// The "(sms) " prefix lets repeated messages from the same sender name find the same
		// waypoint; fields 3 to 5 are WGS84 latitude, longitude and altitude, converted to the map
		// datum below.
		name = "(sms) " + Global.CommaReadString( s, 2, "xxx" );
		lat84  = Global.Value( Global.CommaReadString( s, 3, "0" ) );
		lon84  = Global.Value( Global.CommaReadString( s, 4, "0" ) );
		alt  = Global.Value( Global.CommaReadString( s, 5, "0" ) );

		lat = cLib.latWGS842Map( lat84, lon84 );
		lon = cLib.lonWGS842Map( lat84, lon84 );
		
		// see if we have it
		n = cLib.wpGetWpNumberFromName(name);
		// -1 means no waypoint has this name yet, so one is created at the received position.
		if (n == -1)
		{
			// create the waypoint
    		n = cLib.createWaypoint( lat, lon, alt, Global.DefaultWpColor, "" );
    		cLib.wpSetWaypointName( n, name );
		}

		if (n > -1)
		{
			if (smsPutAltInDesc)
			{
				desc = cLib.wpGetDescription(n);
				// Strips an earlier altitude prefix: for "(Alt = 120) camp", ")" is at index 10
				// and substring(12) leaves "camp".
				if (desc.indexOf("(Alt = ") == 0)
				{
					int j = desc.indexOf(")");
					desc = desc.substring(j+2);
				}
				cLib.wpSetWaypointDescription(n,"(Alt = " + Global.f2strfixed(alt,0) + ") " + desc);
			}
			
			cLib.wpSetWaypointLatLon(n, lat, lon);
		}
		Global.RefreshScreen();
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (smsActive)
		{
	        Bundle bundle = intent.getExtras();
	        SmsMessage[] msgs = null;
	        String str = "";
		
	        if (bundle != null)
	        {
	        	// Each raw PDU in the "pdus" extra is decoded, and all of them are joined as "SMS
	        	// from <address> :<body>" lines.
	        	Object[] pdus = (Object[]) bundle.get("pdus");
	        	msgs = new SmsMessage[pdus.length];

	        	for (int i=0; i<msgs.length; i++)
	        	{
	        		msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
	                str += "SMS from " + msgs[i].getOriginatingAddress(); 
	                str += " :" ;
	                str += msgs[i].getMessageBody().toString();
	                str += "\n";
	        	}
	        	if (str.indexOf("sms_VelreLia") > -1) 
	        	{
	        		// When the marker is present, abortBroadcast stops lower-priority receivers of
	        		// the ordered broadcast from getting the message.
	        		this.abortBroadcast();
	        		Global.MainViewMessage(rs.rs("SMS position Received"));
	        		ProcessSMS(str);
	        	}
	        }
		}
	}
}
