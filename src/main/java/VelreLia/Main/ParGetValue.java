/*
 * Turns the app's shared GPS, navigation, map and device state into short display strings for
 * configurable data boxes. GetBoxValue reads a box's numeric code from cLib.Code and either
 * formats a value inline or hands it to a per-quantity formatter (speed, altitude, distance,
 * degrees, climb rate, acceleration, sunrise/sunset, ETE/ETA). The formatters take SI inputs and
 * convert them to the unit set for the box through cLib.Unit1, or to the Global unit settings when
 * the box asks for "OziCE"; cLib.Decimals sets the number of decimals. Each formatter returns the
 * text and leaves its unit label in the static Units field, which GetBoxValue appends at the end.
 * The position helpers likewise leave their result in the static vLat and vLon, so those fields
 * must be read after the helper that fills them.
 */
package VelreLia.Main;

import android.os.Build;
import android.os.StatFs;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ParGetValue {
	
	/**
	 * Position scratch written by the getLatLon helpers and getSunRiseSet and read by
	 * Degrees2String; each helper overwrites both, and an out-of-range position is stored as 0,0.
	 */
	static double vLat=0,vLon=0;
	/**
	 * Unit label of the last formatted value; formatters reset it to "" before choosing one, and
	 * GetBoxValue appends it after a space to non-empty text.
	 */
	static String Units = "";
			
	// Lat Lon Display Datum
	static void getLatLonDisplayDatum(){
		double lat,lon;
		
		// Starts from the map centre converted from map coordinates; an active GPS that the map is
		// tracking takes priority below.
		lat = cLib.xy2Lat(Global.mapCx,Global.mapCy);
		lon =  cLib.xy2Lon(Global.mapCx,Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			lat = Global.GpsLat;
			lon = Global.GpsLon;
		}
		
		// Latitude must lie in -90..90 and longitude in -360..360; anything else yields 0,0 and
		// skips the datum conversion.
		if (lat < -90 || lat > 90 || lon < -360 || lon > 360) {
			vLat = 0;
			vLon = 0;
		} else {
			cLib.GetDisplayDatum(1);
			// Converts the map-datum position into the datum chosen for display
			// (GetDisplayDatum(1)), which is what the position boxes 155 to 167 print.
			vLat = cLib.latMap2datum(lat,lon,cLib.GetDisplayDatum(1));
			vLon = cLib.lonMap2datum(lat,lon,cLib.GetDisplayDatum(1));
		}
	}
		
	// Lat Lon
	static void getLatLon(){
		// Same source choice as getLatLonDisplayDatum, but the raw map or GPS coordinates are kept
		// with no datum conversion; the SRTM boxes and the local sunrise/sunset use this.
		vLat = cLib.xy2Lat(Global.mapCx,Global.mapCy);
		vLon = cLib.xy2Lon(Global.mapCx,Global.mapCy);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat;
			vLon = Global.GpsLon;
		}
		
		if (vLat < -90 || vLat > 90 || vLon < -360 || vLon > 360) {
			vLat = 0;
			vLon = 0;
		}
	}

	// Lat Lon WGS84
	static void getLatLon84(){
		double lat,lon;
		
		lat = cLib.xy2Lat(Global.mapCx,Global.mapCy);
		lon =  cLib.xy2Lon(Global.mapCx,Global.mapCy);
		// The map centre is converted to WGS84 here, while the GPS branch uses the receiver's own
		// WGS84 fields, so both sources end up in the datum fed to the distance and bearing
		// routines.
		vLat = cLib.latMap2WGS84(lat,lon);
		vLon = cLib.lonMap2WGS84(lat,lon);
		if (Global.GpsActive && Global.TrackingGps) {
			vLat = Global.GpsLat84;
			vLon = Global.GpsLon84;
		}
		
		if (vLat < -90 || vLat > 90 || vLon < -360 || vLon > 360) {
			vLat = 0;
			vLon = 0;
		}
	}

	/**
	 * Returns the size of the filesystem holding path in megabytes of 1024*1024 bytes.
	 */
	static double getPathTotalSpace(String path)
	{
	    double sdTotalBytes;
	    double sdTotalSize;

		StatFs stat = new StatFs(path);
	    // Both factors are widened to double before multiplying, so the product of two ints cannot
	    // overflow on large volumes.
	    sdTotalBytes = (double)stat.getBlockCount() * (double)stat.getBlockSize();
	    
	    // bytes to megabytes
	    sdTotalSize = sdTotalBytes/1024/1024;
	    
		return sdTotalSize;
	}
	
	/**
	 * Like getPathTotalSpace but counts only the blocks available to the app; e.g. 1,000,000
	 * blocks of 4096 bytes gives 3906.25 MB.
	 */
	static double getPathFreeSpace(String path)
	{
	    double sdAvailSize;
	    double sdFreeSize;
	    
		StatFs stat = new StatFs(path);
	    sdAvailSize = (double)stat.getAvailableBlocks() * (double)stat.getBlockSize();
	    
	    // bytes to megabytes
	    sdFreeSize = sdAvailSize/1024/1024;
	    
		return sdFreeSize;
	}
	
	/**
	 * Formats the current GPS speed, held in m/s, in the unit set by Global.SpeedUnit: 0 km/h, 1
	 * mph, 2 knots; any other value leaves the speed at 0.
	 */
	public static String getSpeed1() {
		
        String IntendedString = "";
        
        double Speed = 0;
        
        if (Global.SpeedUnit == 0) Speed = Global.GpsSpeedmps * 3.6;
        if (Global.SpeedUnit == 1) Speed = Global.GpsSpeedmps * 2.2369362920544025;
        if (Global.SpeedUnit == 2) Speed = Global.GpsSpeedmps * 3.6 * 0.539956803;
        
        DecimalFormat dec; 
        // One decimal only strictly between 0 and 10; e.g. 2.5 m/s in km/h is 9.0 and prints
        // "9.0", while 3 m/s is 10.8 and prints "11".
        if (Speed > 0 && Speed < 10) dec = new DecimalFormat("#0.0");
        else dec = new DecimalFormat("#");
        IntendedString = dec.format(Speed);
        
        return IntendedString;
	}
	
	/**
	 * Rounds the GPS true heading to whole degrees with no zero padding; DecimalFormat rounds
	 * half-even, so 44.5 gives "44".
	 */
	public static String getHeading() {
		
        String IntendedString = "";
        
        double Value = Global.GpsTrueHeading;
        	    
        DecimalFormat dec = new DecimalFormat("#");
        IntendedString = dec.format(Value);
        
        return IntendedString;
	}
	
    /**
     * Converts an acceleration given in m/s² to the box's unit (m/s2, f/s2 or g) and formats it. A
     * value whose integer magnitude is 777 yields "" and leaves Units untouched; an unrecognised
     * unit leaves the number at 0 with an empty label.
     */
    public static String Acceleration2String(int Id, double Value) {
        
        String IntendedString;
        double Value1 = 0;
        String Unit = "m/s2";
                
        if ((long) Math.abs(Value) == 777) IntendedString = "";
        else {
        	
        	Units = "";
        	Unit = cLib.Unit1(Id);
	        
	        if (Unit.equals("m/s2") && Value != -777) {
	        	Value1 = Value;
	        	Units = "m/s2";
	        }
	        if (Unit.equals("f/s2") && Value != -777) {
	        	Value1 = Value * 3.28084;
	        	Units = "f/s2";
	        }
	        if (Unit.equals("g") && Value != -777) {
	        	// Dividing by standard gravity is done as a multiply by 0.1019716; e.g. 9.81 m/s²
	        	// gives about 1.00 g.
	        	Value1 = Value * 0.1019716;
	        	Units = "g";
	        }

	        // Auto picks decimals by size: below 1 two, 1 up to under 100 one, 100 and up none.
	        // Otherwise the box's Decimals string is parsed as a count, so it must be numeric or
	        // parseInt throws.
	        if (cLib.Decimals(Id).equals("Auto")) {
	        
                DecimalFormat dec = new DecimalFormat("");
	            if (Value1 < 1) dec = new DecimalFormat("#0.00");
	            if (Value1 >= 1 && Value1 < 100) dec = new DecimalFormat("#0.0");
	            if (Value1 >= 100) dec = new DecimalFormat("#");
		        IntendedString = dec.format(Value1);
	        } else {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed(Value1, ndec);
	        }
        }
        
        return IntendedString;
    }
	
    /**
     * Formats Global.GpsAltitude in metres, or in feet when Global.AltitudeUnit is 1, rounded to
     * whole units, without setting Units.
     */
    public static String xxAltitude2String(double Value) {
    
        String IntendedString;     
        
        double Alt = Global.GpsAltitude;
        if (Global.AltitudeUnit == 0) Alt = Global.GpsAltitude;
        if (Global.AltitudeUnit == 1) Alt = Global.GpsAltitude * 3.2808;
        
        DecimalFormat dec = new DecimalFormat("#");
        IntendedString = dec.format(Alt);
        
        return IntendedString;
    }

    /**
     * Formats an altitude given in metres for a box. The unit is meters or feet, or with "OziCE"
     * it follows Global.AltitudeUnit; other unit names leave the value 0 and Units empty.
     * Magnitude 777 returns "".
     */
    static String Altitude2String(int Id, double Value) {
    
        String IntendedString;
        double Value1 = 0;
        String Unit = "meters";
                
        if ((long) Math.abs(Value) == 777) IntendedString = "";
        else {
        	Units = "";
        	String Unit1 = cLib.Unit1(Id);
	        
        	if (Unit1.equals("OziCE")) {
	    		if (Global.AltitudeUnit == 0) Unit = "meters";
	    		if (Global.AltitudeUnit == 1) Unit = "feet";
	    	}
        	else Unit = Unit1;
        	
	        if (Unit.equals("meters") && Value != -777) {
	        	Value1 = Value;
	        	Units = "m";
	        }
	        if (Unit.equals("feet") && Value != -777) {
	        	// E.g. 1000 m becomes 3280.9 ft and, under Auto, prints "3281".
	        	Value1 = Value * 3.2809;
	        	Units = "ft";
	        }

	        if (cLib.Decimals(Id).equals("Auto")) {
	        
                DecimalFormat dec = new DecimalFormat("");
	            // Auto gives one decimal below 100 and none from 100 up; e.g. 45.26 prints "45.3".
	            if (Value1 < 10) dec = new DecimalFormat("#0.0");
	            if (Value1 >= 10 && Value1 < 100) dec = new DecimalFormat("#0.0");
	            if (Value1 >= 100) dec = new DecimalFormat("#");
		        IntendedString = dec.format(Value1);
	        } else {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed(Value1, ndec);
	        }
        }
        
        return IntendedString;
    }

    /**
     * Formats a vertical speed given in m/s in the box's unit: mpm, fpm, mps or fps. Value1 starts
     * as the raw value, so an unknown unit prints the m/s figure with no label.
     */
    static String ClimbRate2String(int Id, double Value) {
        
        String IntendedString;
        double Value1 = Value;
        String Unit = "mps";
        
        Units = "";
        
        // Units is cleared before this check, so the 777 case gives an empty label as well as
        // empty text.
        if ((long) Math.abs(Value) == 777) IntendedString = "";
        else {
	        
        	Unit = cLib.Unit1(Id);
	        
	        if (Unit.equals("mpm")) {
	        	Value1 = Value * 60;
	        	Units = "mpm";
	        }
	        if (Unit.equals("fpm")) {
	        	// Metres per second to feet per minute is 60 / 0.3048 = 196.85; e.g. 2.5 m/s gives
	        	// 492.1, which Auto prints as "492".
	        	Value1 = Value * 196.8503937;
	        	Units = "fpm";
	        }	    
	        if (Unit.equals("mps")) {
	        	Value1 = Value * 1;
	        	Units = "mps";
	        }
	        if (Unit.equals("fps")) {
	        	Value1 = Value * 3.280839895;
	        	Units = "fps";
	        }
	        
	        if (cLib.Decimals(Id).equals("Auto")) {
	        
                DecimalFormat dec = new DecimalFormat("");
	            if (Value1 < 10) dec = new DecimalFormat("#0.0");
	            if (Value1 >= 10 && Value1 < 100) dec = new DecimalFormat("#0.0");
	            if (Value1 >= 100) dec = new DecimalFormat("#");
		        IntendedString = dec.format(Value1);
	        } else {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed(Value1, ndec);
	        }
        }
        
        return IntendedString;
    }

	/**
	 * Prints the satellite count as a whole number.
	 */
	public static String getNumSats() {
		
        String IntendedString = "";
        
        double Value = Global.GpsNumSats;
        	    
        DecimalFormat dec = new DecimalFormat("#");
        IntendedString = dec.format(Value);
        
        return IntendedString;
	}

    /**
     * Formats a speed given in m/s. It is first turned into km/h, then scaled to the box unit, or
     * for "OziCE" to the unit set by Global.SpeedUnit. An unrecognised unit name keeps the km/h
     * figure with an empty label.
     */
    static String Speed2String(int Id, double Value) {
		
        DecimalFormat dec = new DecimalFormat("#");
        String IntendedString;
        String Unit = "kph";
        
        Units = "";
        
        if ((long) Math.abs(Value) == 777) IntendedString = "";
        else {
        	// All factors below are relative to km/h; e.g. 5 m/s is 18 km/h, and as mph 18 ×
        	// 0.62137 = 11.18, which Auto prints as "11.2".
        	Value = Value * 3.6;
	        
	    	// OziCE Units
	    	if (cLib.Unit1(Id).equals("OziCE")) {
	    		if (Global.SpeedUnit == 0) Unit = "kph";
	    		if (Global.SpeedUnit == 1) Unit = "mph";
	    		if (Global.SpeedUnit == 2) Unit = "knots";
	    	}
	    	else Unit = cLib.Unit1(Id);

	    	if (Unit.equals("kph")) {
	        	Value = Value * 1;
	        	Units = "kph";
	        }
	        if (Unit.equals("mph")) {
	        	Value = Value * 0.6213711922;
	        	Units = "mph";
	        }
	        if (Unit.equals("knots")) {
	        	Value = Value * 0.5399568035;
	        	Units = "kn";
	        }
	        if (Unit.equals("mps")) {
	        	// Converts back from km/h to m/s, so 18 km/h returns to 5.
	        	Value = Value * 0.2777777778;
	        	Units = "mps";
	        }
	        if (Unit.equals("fps")) {
	        	Value = Value * 0.9113444153;
	        	Units = "fps";
	        }
	        
	        if (cLib.Decimals(Id).equals("Auto")) {
        
	            // In Auto, "0.0" keeps a leading zero for values above -1 and below 10, and "#.0"
	            // gives one decimal from 10 to under 100. Values of 100 and up, and values at or
	            // below -1, keep the whole-number format set at the top.
	            if (Value > -1 && Value < 10) dec = new DecimalFormat("0.0");
	            if (Value >= 10 && Value < 100) dec = new DecimalFormat("#.0");
	            if (Value >= 100) dec = new DecimalFormat("#");
		        IntendedString = dec.format(Value);
	        } else {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed(Value, ndec);
	        }
        }
        
        return IntendedString;
    }

    /**
     * Formats a distance given in metres. Id -1 means no box: the unit comes from
     * Global.DistanceUnit and Auto decimals are always used. DecOption 1 or 2 sets the decimals
     * for values under 10; magnitude 777 returns "".
     */
    static String Distance2String(int Id, double Value1, int DecOption) {
        
        String IntendedString;
        String Unit = "kilometers";
        
        if ((int) Math.abs(Value1) == 777) IntendedString = "";
        else {
        	Units = "";
        		
            // For Id -1 the || short-circuits, so cLib.Unit1 is not called with -1, and the same
            // holds for cLib.Decimals further down.
            if (Id == -1 || cLib.Unit1(Id).equals("OziCE")) {
	        	if (Global.DistanceUnit == 0) Unit = "kilometers";
	        	if (Global.DistanceUnit == 1) Unit = "miles";
	        	if (Global.DistanceUnit == 2) Unit = "nm - meters";
	        	if (Global.DistanceUnit == 3) Unit = "nm - feet";
            }
            else {
            	Unit = cLib.Unit1(Id);
            }
	        // Metric switches to km only above 1000 m, so exactly 1000 prints in metres; e.g. 1500
	        // m becomes 1.5 and with DecOption 2 prints "1.50" km.
	        if (Unit.equals("kilometers")) {
	            if (Math.abs(Value1) > 1000) {
	            	Value1 = Value1 / 1000;
	            	Units = "km";
	            } else Units = "m";
	        }
	        if (Unit.equals("miles")) {
	            // Switches at one statute mile (1609.344 m); below it the distance is shown in
	            // feet, e.g. 500 m becomes 1640.4 ft, printed "1640".
	            if (Math.abs(Value1) >= 1609.344) {
	            	Value1 = Value1 * 0.0006213711922;
	            	Units = "mi";
	            } else {
		        	Value1 = Value1 * 3.280839895;
		        	Units = "ft";
	            }
	        }
	        if (Unit.equals("nm - meters")) {
	            // Nautical miles from 1852 m upward; shorter distances stay in metres here, or
	            // become feet in the "nm - feet" branch.
	            if (Math.abs(Value1) >= 1852) {
	            	Value1 = Value1 * 0.0005399568035;
	            	Units = "nm";
	            } else Units = "m";
	        }
	        if (Unit.equals("nm - feet")) {
	            if (Math.abs(Value1) >= 1852) {
	            	Value1 = Value1 * 0.0005399568035;
	            	Units = "nm";
	            } else {
		        	Value1 = Value1 * 3.280839895;
		        	Units = "ft";
	            }
	        }
	        if (Unit.equals("meters")) {
	        	Value1 = Value1 * 1;
	        	Units = "m";
	        }
	        if (Unit.equals("feet")) {
	        	Value1 = Value1 * 3.280839895;
	        	Units = "ft";
	        }
	        
	        DecimalFormat dec = new DecimalFormat("#");

	        // A fixed decimal count from the box overrides the DecOption rules.
	        if (Id != -1 && !cLib.Decimals(Id).equals("Auto")) {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed(Value1, ndec);
	        } else {
		    	// Values under 10 get decimals only for DecOption 1 or 2; any other option keeps
		    	// the whole-number default.
		    	if (DecOption == 1 && Math.abs(Value1) < 10 ) dec = new DecimalFormat("0.0");
		    	if (DecOption == 2 && Math.abs(Value1) < 10) dec = new DecimalFormat("0.00");
		    	if (Math.abs(Value1) >= 10 && Math.abs(Value1) < 100) dec = new DecimalFormat("#.0");
		    	if (Math.abs(Value1) >= 100) dec = new DecimalFormat("#");
		        IntendedString = dec.format(Value1);
            }	        
        }

        return IntendedString;
    }

    /**
     * Formats a bearing given in true degrees, converting it to magnetic when the unit is
     * magnetic, and zero-pads it to three digits; magnitude 777 returns "". The variation is
     * looked up at the static vLat/vLon, so callers fill them first, as cases 115 and 312 do
     * through getLatLon84.
     */
    static String Degrees2String(int Id, double Degrees, double Lat, double Lon) {
        
        DecimalFormat dec = new DecimalFormat("#");
        String IntendedString;
        double var=-777;
        
        if ((long) Math.abs(Degrees) == 777) IntendedString = "";
        else {
    		if (Global.debug) Log.d("DEBUG","enter Degrees2string");
    		Units="";
	        
            String Unit = "true";
            
            // Id -1 or "OziCE" follows Global.HeadingUnit: 0 true, 1 magnetic; other boxes name
            // their unit directly.
            if (Id == -1 || cLib.Unit1(Id).equals("OziCE")) {
	        	if (Global.HeadingUnit == 0) Unit = "true";
	        	if (Global.HeadingUnit == 1) Unit = "magnetic";
                } else {
                	Unit = cLib.Unit1(Id);
                }

            if (Unit.equals("true")) {
            	Units = "tr";
	        } else {
				
	            Time now = new Time("gmt");
	            now.setToNow();
	    
	            // Variation is computed for today's UTC date; months in Time are 0-based, hence
	            // the +1.
	            var=cLib.getMagVar(now.year,now.month + 1,now.monthDay,vLat,vLon);
	            
	            // If no variation is available (-777) the bearing stays true and Units stays empty
	            // rather than "tr".
	            if (var != -777) {
		
	            	// Magnetic equals true minus variation, wrapped into 0..360; e.g. true 10 with
	            	// variation 15 gives -5, then 355.
	            	Degrees=Degrees-var;
		
	            	if(Degrees < 0)Degrees=Degrees + 360;
	            	if(Degrees>= 360)Degrees=Degrees - 360;
	            	Units = "mg";
	            }
            }

	        if (Id != -1 && !cLib.Decimals(Id).equals("Auto")) {
		        int ndec = Integer.parseInt(cLib.Decimals(Id));
		        IntendedString = Global.f2strfixed000(Degrees, ndec);
	        } else {
	        	// Auto pads to three digits, so 5.4 prints "005" and 355 prints "355".
	        	dec = new DecimalFormat("000");
	        	IntendedString = dec.format(Degrees);
            }
    		if (Global.debug) Log.d("DEBUG","exit Degrees2string");
        }
        
        return IntendedString;
    }

	/**
	 * Returns sunrise (RiseSet 0) or sunset (1) time text for the position picked by From: 1 the
	 * map or GPS via getLatLon, 2 the navigation target, 3 the last route waypoint. From 2 and 3
	 * return "" when no target or route waypoint exists. Type is passed on to cLib; TimeZone 0
	 * shows device local time, while 1 keeps UTC.
	 */
	static String getSunRiseSet(int RiseSet, int Type, int TimeZone, int From) {
		int r;
		String IntendedString = "";
		String s = "";
		
		if (From == 1) getLatLon();
		if (From == 2) {
			if (Global.navLat84 == -777) return "";
			vLat = Global.navLat84;
			vLon = Global.navLon84;
		}
		if (From == 3) {
			int k = cLib.rtGetLastWpRoute();
			if (k < 0) return "";
			vLat = cLib.rtGetRouteWpLat(k);
			vLon = cLib.rtGetRouteWpLon(k);
		}
		Time now = new Time("gmt");
        now.setToNow();
        String tz = Time.getCurrentTimezone();
		
		// cLib returns a comma-separated record: field 1 is a status and fields 2 to 7 are year,
		// month, day, hour, minute and second in UTC; missing fields fall back to the defaults
		// given to CommaReadString.
		if (RiseSet == 0) s = cLib.getSunRise(now.year, now.month + 1, now.monthDay, vLat, vLon, Type);
		if (RiseSet == 1) s = cLib.getSunSet(now.year, now.month + 1, now.monthDay, vLat, vLon, Type);

		r = Integer.parseInt(Global.CommaReadString(s,1,"0"));
		
		int year = Integer.parseInt(Global.CommaReadString(s,2,"2010"));
		int month = Integer.parseInt(Global.CommaReadString(s,3,"1"));
		int day = Integer.parseInt(Global.CommaReadString(s,4,"1"));
		
		int hour = Integer.parseInt(Global.CommaReadString(s,5,"1"));
		int min = Integer.parseInt(Global.CommaReadString(s,6,"1"));
		int sec = Integer.parseInt(Global.CommaReadString(s,7,"1"));
		// Time months are 0-based, so the 1-based month from the record is reduced by one.
		now.set(sec, min, hour, day, month - 1 , year);
		
		// For local boxes the UTC event is shifted into the device's current time zone; UTC boxes
		// keep the parsed fields.
		if (TimeZone == 0) now.switchTimezone(tz); 
		IntendedString =  DateFormat.getTimeInstance().format(new Date(now.year, now.month, now.monthDay, now.hour, now.minute, now.second));
		
		// A status of 1 or -1 replaces the time with the localized Always or Never text from rs.
		if (r == 1) IntendedString = rs.rs(rs.Always);
		if (r == -1) IntendedString = rs.rs(rs.Never);
		
		return IntendedString;
    }
	
	/**
	 * Velocity made good toward the navigation target in m/s: speed × cos(heading − bearing to
	 * target). E.g. heading 90, bearing 30 and speed 10 give 10 × cos 60° = 5. Returns -999999
	 * when not navigating, or when the heading or the target is -777.
	 */
	static double getVMG() {
		
		double Value = -999999;
		double Brg;
		
		if (Global.IsNavigating && Global.navLat84 != -777 && Global.GpsTrueHeading != -777) {			    
    		Brg = cLib.CircleBearing(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84);
			Value = Global.GpsTrueHeading - Brg;
			Value = Math.cos(Global.DEG2RAD * Value) * Global.GpsSpeedmps;
		}
		
		return Value;
	}
	
	/**
	 * Cross-track distance in metres from the leg that runs from navLatStart84/navLonStart84 to
	 * the target: sin(bearing to GPS − leg bearing) × distance from start. E.g. 1000 m out at 40°
	 * on a 30° leg gives sin 10° × 1000 ≈ 174 m; case 321 labels a negative result L and any other
	 * R. Returns -999999 when not navigating.
	 */
	static double getXTE() {
		double Value = -999999;
		double dst, ang, A1, B2;
		
		if (Global.IsNavigating) {
			dst = cLib.CircleDistanceMeters(Global.navLatStart84, Global.navLonStart84, Global.GpsLat84, Global.GpsLon84);
			ang = cLib.CircleBearing(Global.navLatStart84, Global.navLonStart84, Global.GpsLat84, Global.GpsLon84);
			B2 = cLib.CircleBearing(Global.navLatStart84, Global.navLonStart84, Global.navLat84, Global.navLon84);
		    A1 = ang - B2;
		    Value = Math.sin(A1 * Global.DEG2RAD) * dst;
	    }
		
		return Value;
	}
	
    /**
     * Builds the time to go (req "ete") or the arrival time (req "eta") as HH:mm:ss, and sets
     * Units to "hms" only when a time is printed. Returns "" unless navigating toward a set
     * target. DistanceMode 1 takes the great-circle distance between the two given points, and 2
     * takes the remaining route length from the active waypoint plus the leg from the GPS fix to
     * the target; other modes leave the distance 0.
     */
    static String EteEta2String(String req, String tz, int DistanceMode, double lat1, double lon1, double lat2, double lon2, double Speed) {
        
    	SimpleDateFormat dtFormat = new SimpleDateFormat("HH:mm:ss");
    	String IntendedString = "";
    	long Eta;
    	double Dist = 0;
    	Units = "";
    	
    	if (Global.IsNavigating && Global.navLat84 != -777) {
        	if (DistanceMode == 1) Dist = cLib.CircleDistanceMeters(lat1, lon1, lat2, lon2);
        	if (DistanceMode == 2 && Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			Dist = cLib.rtRouteDistance(rt2Unit.RouteActiveWp, rt2Unit.RouteReversed);
    			Dist = Dist + cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84);
        	}
    	
        	Eta = 0;
	        
        	// calc eta seconds
        	double Speed1 = Speed;
        	// Seconds to go, rounded to the nearest; e.g. 9000 m at 5 m/s is 1800 s, which ete
        	// prints as 00:30:00.
        	if (Speed1 > 0) Eta = (long)(Dist/Speed1+0.5);
        	
        	// check for zero or negative speed and > 24 hrs
        	if (Speed1 > 0 && Eta <= 86400) {
        		// The 24-hour limit is checked on the duration before any clock time is added;
        		// zero or negative speed, or more than 86400 s, gives ">24hrs". For eta the
        		// duration is then added to the current epoch second, so the text is the clock
        		// time of arrival.
        		if (req.equals("eta")) Eta = (System.currentTimeMillis() / 1000) + Eta;
                // Durations are formatted in GMT, so the epoch offset reads as plain hours,
                // minutes and seconds; an arrival time is shown in GMT when tz is "utc" and in the
                // device zone otherwise.
                if (req.equals("ete") || tz.equals("utc")) dtFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
                else {    	
	                Calendar cal = Calendar.getInstance();
	    		    TimeZone timezone = cal.getTimeZone();
	    		    dtFormat.setTimeZone(timezone);
		        }
        		IntendedString = dtFormat.format(new Date(Eta * 1000));
        		Units="hms";
        	} else IntendedString = ">24hrs"; 
        }

		return IntendedString;
    }
    
    /**
     * Builds the text for one display box. cLib.Code(Id) must give a numeric code, or parseInt
     * throws. Unknown codes give "". The text is suffixed with Units unless the box disables
     * units.
     */
    static String GetBoxValue(int Id) {
		String IntendedString = "", s;
		double var;
		float Zoom;
		int Code;
		
		// Cleared per box, so a case that never calls a formatter cannot carry the previous box's
		// label.
		Units = "";
		
		s = cLib.Code(Id);
		Code = Integer.parseInt(s);
				
    	switch(Code) {
    	
    	case 10: // Map file
    		IntendedString = (new File(Global.MapFileName)).getName();
    		break;

    	case 11: // Map Zoom
    		
    		Zoom = 8;
    	    // For map types below 9 the zoom is a percentage, 100 divided by the scale factor at
    	    // the current zoom level, e.g. a factor of 0.5 shows "200". Type 9 shows the zoom
    	    // level itself, and any other type shows 8.
    	    if (Global.MapLoadedType < 9) Zoom = (float)(100.0 / Global.sFactorX[Global.ZoomNum]);
    	    if (Global.MapLoadedType == 9) Zoom = Global.ZoomNum;
    	    
            DecimalFormat dec; 
            if (Zoom > 0 && Zoom < 10) dec = new DecimalFormat("#0.0");
            else dec = new DecimalFormat("#");
    	    IntendedString = dec.format(Zoom);
    		
    		break;

    	case 16: // Sunrise Local
    		IntendedString = getSunRiseSet(0, 0, 0, 1);
    		break;
    	case 17: // Sunset Local
    		IntendedString = getSunRiseSet(1, 0, 0, 1);
    		break;
    	case 18: // Sunrise type 1 Local
    		IntendedString = getSunRiseSet(0, 1, 0, 1);
    		break;
    	case 19: // Sunset type 1 Local
    		IntendedString = getSunRiseSet(1, 1, 0, 1);
    		break;
    	case 20: // Sunrise type 2 Local
    		IntendedString = getSunRiseSet(0, 2, 0, 1);
    		break;
    	case 21: // Sunset type 2 Local
    		IntendedString = getSunRiseSet(1, 2, 0, 1);
    		break;
    	case 22: // Sunrise type 3 Local
    		IntendedString = getSunRiseSet(0, 3, 0, 1);
    		break;
    	case 23: // Sunset type 3 Local
    		IntendedString = getSunRiseSet(1, 3, 0, 1);
    		break;

    	case 30: // Magnetic Variation
    		
			getLatLon84();
	    	
        	Time now = new Time("gmt");
            now.setToNow();
            
            // Variation at today's UTC date for the WGS84 position, printed with one decimal; -777
            // means no value and leaves the box empty.
            var=cLib.getMagVar(now.year,now.month + 1,now.monthDay,vLat,vLon);
            if (var != -777) {
    	    	DecimalFormat dec1 = new DecimalFormat("#.0");
    	    	IntendedString = dec1.format(var);
        	}
		break;

    	case 50: // Curr Loc Time

            IntendedString =  DateFormat.getTimeInstance().format(new Date());

    		break;

    	case 51: // Curr Loc Date

            IntendedString =  DateFormat.getDateInstance().format(new Date());

    		break;

    	case 52: // Battery Level
			if (Global.BatteryLevel != 777) 
				IntendedString = String.valueOf(Global.BatteryLevel);
    		break;

    	case 54: // Free Memory
			Runtime runtime = Runtime.getRuntime();
			double Mem = 0;
	    	double Max = runtime.maxMemory();
	    	double Allocated = runtime.totalMemory();
	    	double Free = runtime.freeMemory();
	    	DecimalFormat dec2 = new DecimalFormat("#0.0");
	    	// Memory the heap can still obtain, in MB: the part not yet allocated up to maxMemory
	    	// plus the free space inside the current heap.
	    	Mem = (Max - Allocated + Free) / 1024 / 1024;
	    	IntendedString = dec2.format(Mem);
    		break;

    	case 55: // Android Version
    		IntendedString = Build.VERSION.RELEASE;
    		break;
   	
    	case 56: // Product
    		IntendedString = Build.PRODUCT;
    		break;
    	
    	case 110: // Speed
    		// The current speed shows nothing while the GPS is inactive; the max and average speed
    		// boxes below are shown whatever the GPS state.
    		if (Global.GpsActive) {
	    		double Speed = Global.GpsSpeedmps;
	            IntendedString = Speed2String(Id, Speed);
    		}
    		break;
    		
    	case 111: // Max Speed
    		var = Global.maxSpeed;
   			IntendedString = Speed2String(Id, var);
    		break;

    	case 113: // Avg Speed
			var=Gps.GetAverageSpeed();
    		IntendedString = Speed2String(Id, var);
    		break;

    	case 115: // Heading

    		// Get the heading in T and M and correct if different
			getLatLon84();
			// getLatLon84 fills vLat/vLon first because Degrees2String reads them for the magnetic
			// variation.
			if (Global.GpsActive) IntendedString = Degrees2String(Id, Global.GpsTrueHeading, vLat, vLon);

    		break;

    	case 116: // Altitude
    		if (Global.GpsActive)
			{
	    		var = Global.GpsAltitude;
	       		IntendedString = Altitude2String(Id, var);
    		}
    		break;

    	case 118: // Max Altitude
    		var = Global.maxAltitude;
   			IntendedString = Altitude2String(Id, var);
       		break;
       		
    	case 120: // Min Altitude
    		var = Global.minAltitude;
   			IntendedString = Altitude2String(Id, var);
       		break;
       		
    	case 122: // Acceleration
	    		IntendedString = Acceleration2String(Id, Global.Acceleration);
    		break;
    		
    	case 123: // Climb Rate
    		var = Global.ClimbRate;
    		// -777 is screened here and again inside ClimbRate2String.
    		if (var != -777)
    			IntendedString = ClimbRate2String(Id, var);
    		break;
    		
    	case 124: // Avg Climb Rate
    		var = Global.avgClimbRate;
    		if (var != -777)
    			IntendedString = ClimbRate2String(Id, var);
    		break;

    	case 125: // Avg Altitude
			var=Gps.GetAverageAltitude();
   			IntendedString = Altitude2String(Id, var);
       		break;

    	case 127: // Max Acceleration
	   		IntendedString = Acceleration2String(Id, Global.maxAcceleration);
	   		break;

	   	case 129: // Min Acceleration
	   		IntendedString = Acceleration2String(Id, Global.minAcceleration);
	   		break;

	   	case 130: // Odometer1
    		// Odometers use DecOption 2, so values under 10 show two decimals; e.g. 2346 m in
    		// kilometres becomes 2.346, printed "2.35".
    		var = Global.Odometer1;
    		IntendedString = Distance2String(Id, var, 2);
	   		break;

	   	case 133: // Odometer2
	   		var = Global.Odometer2;
    		IntendedString = Distance2String(Id, var, 2);
	   		break;

	   	case 136: // Odometer3
	   		var = Global.Odometer3;
    		IntendedString = Distance2String(Id, var, 2);
	   		break;

	   	case 155: // Lat
			// Each position box converts the map or GPS position to the display datum first, then
			// hands it to cLib with the user's position format.
			getLatLonDisplayDatum();
			IntendedString = cLib.GetPositionLat(vLat, vLon, Global.mmPositionFormat, 2);
	   		break;
	   		
	   	case 156: // Lon
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPositionLon(vLat, vLon, Global.mmPositionFormat, 2);
	   		break;
	   	
	   	case 157: // Zone
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPositionZone(vLat, vLon, Global.mmPositionFormat, 2);
	   		break;
	   		
	   	case 158: // Easting
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPositionEasting(vLat, vLon, Global.mmPositionFormat, 2);
	   		break;

 	   	case 159: // Northing
			getLatLonDisplayDatum();
			IntendedString = cLib.GetPositionNorthing(vLat, vLon, Global.mmPositionFormat, 2);
	   		break;

	   	case 164: // Position
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPosition(vLat, vLon, Global.mmPositionFormat, 2);
			break;
  		
	   	case 165: // Position in format 3
			getLatLonDisplayDatum();
	   		// Same as case 164, but always in position format 3 whatever Global.mmPositionFormat
	   		// holds.
	   		IntendedString = cLib.GetPosition(vLat, vLon, 3, 2);
			break;
 		
	   	case 166: // Position 100m
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPosition100m(vLat, vLon);
			break;
 		
	   	case 167: // Position 3 digits
			getLatLonDisplayDatum();
	   		IntendedString = cLib.GetPosition3digits(vLat, vLon);
			break;
 		
	   	case 180: // Curr Loc Time GMT
            DateFormat df = DateFormat.getTimeInstance();
            // Same time text as case 50, but forced to GMT.
            df.setTimeZone(TimeZone.getTimeZone("gmt"));
            IntendedString =  df.format(new Date());
    		break;

    	case 181: // Sunrise UTC
    		IntendedString = getSunRiseSet(0, 0, 1, 1);
    		break;
    	case 182: // Sunset UTC
    		IntendedString = getSunRiseSet(1, 0, 1, 1);
    		break;
    	case 183: // Sunrise type 1 UTC
    		IntendedString = getSunRiseSet(0, 1, 1, 1);
    		break;
    	case 184: // Sunset type 1 UTC
    		IntendedString = getSunRiseSet(1, 1, 1, 1);
    		break;
    	case 185: // Sunrise type 2 UTC
    		IntendedString = getSunRiseSet(0, 2, 1, 1);
    		break;
    	case 186: // Sunset type 2 UTC
    		IntendedString = getSunRiseSet(1, 2, 1, 1);
    		break;
    	case 187: // Sunrise type 3 UTC
    		IntendedString = getSunRiseSet(0, 3, 1, 1);
    		break;
    	case 188: // Sunset type 3 UTC
    		IntendedString = getSunRiseSet(1, 3, 1, 1);
    		break;

    	case 189: // Curr Loc Date GMT

    		DateFormat df1 = DateFormat.getDateInstance();
    		df1.setTimeZone(TimeZone.getTimeZone("gmt"));
            IntendedString =  df1.format(new Date());

        	break;

    	case 190: // ETA
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			// Route ETA boxes pass zeros for the point arguments because DistanceMode 2 takes
    			// its distance from the active route instead.
    			IntendedString = EteEta2String("eta", "utc", 2, 0, 0, 0, 0, Global.GpsSpeedmps);
    		}
    		break;
    	case 191: // ETA Avg
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
	    		var = Gps.GetAverageSpeed();
    			IntendedString = EteEta2String("eta", "utc", 2, 0, 0, 0, 0, var);
    		}
    		break;
    	case 192: // ETA VMG
    		
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
	    		var = getVMG();
    			// VMG may be -999999 or not positive, and EteEta2String reports either as
    			// ">24hrs".
    			IntendedString = EteEta2String("eta", "utc", 2, 0, 0, 0, 0, var);
    		}
    		
    		break;

    	case 193: // ETA Nav
	    	
    		// The Nav ETA/ETE boxes (193 to 195 and 352 to 357) measure straight from the current
    		// WGS84 position to the target and are not gated here; EteEta2String itself returns ""
    		// when not navigating.
    		getLatLon84();
    		
	    	IntendedString = EteEta2String("eta", "utc", 1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
	    	
	    	break;
    	case 194: // ETA Nav Avg
    		getLatLon84();
	    	var = Gps.GetAverageSpeed();
	    	IntendedString = EteEta2String("eta", "utc", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	break;
    	case 195: // ETA Nav VMG
    		getLatLon84();
	    	var = getVMG();
	    	IntendedString = EteEta2String("eta", "utc", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	break;

    	case 198: // SRTM Elevation
    		getLatLon();
    		var = cLib.srtmGetElevation(vLat,vLon);
            // -9999 from srtmGetElevation shows the localized no-value text, and -9998 leaves the
            // box empty.
            if (var == -9999) {
            	IntendedString = rs.rs(rs.NoValue);
            	break;
            }
    		if (var != -9998) IntendedString = Altitude2String(Id, var);
    		break;

    	case 199: // SRTM Over
    		
    		if (Global.GpsAltitude != -777)
    		{
	    		getLatLon();
	    		var = cLib.srtmGetElevation(vLat,vLon);
	    		if (var == -9999) {
	    			IntendedString = rs.NoValue;
	    			break;
	    		}
	    		if (var != -9998)
	    		{
	    			// Height above the terrain: GPS altitude minus the SRTM elevation at the raw
	    			// position, both in metres before formatting.
	    			var = Global.GpsAltitude - var;
	    			IntendedString = Altitude2String(Id, var);
	    		}
  		 	}
    		break;

    	case 200: // Nav Target Sunset
    		IntendedString = getSunRiseSet(1, 0, 0, 2);
    		break;
    	case 201: // Nav Target Sunset UTC
    		IntendedString = getSunRiseSet(1, 0, 1, 2);
    		break;
        case 202: // Route Last Wp Sunset
            IntendedString = getSunRiseSet(1, 0, 0, 3);
            break;
        case 203: // Route Last Wp Sunset UTC
            IntendedString = getSunRiseSet(1, 0, 1, 3);
            break;
    	case 204: // SRTM filename
            IntendedString = cLib.srtmFileName();
            break;

    	case 210: // Route Name
    		IntendedString = cLib.rtGetRouteName();
    		break;

    	case 211: // Map Rotation
            DecimalFormat dec0 = new DecimalFormat("#");
            IntendedString = dec0.format(Global.MapRotation);
    		break;
    		
    	case 250: // Route Distance
    		
			// Whole-route length from waypoint 0 forward; a zero or negative length leaves the box
			// empty.
			var = cLib.rtRouteDistance(0, false);
    		if (var > 0) IntendedString = Distance2String(Id, var, 1);
    			
    		break;
    		
    	case 251: // Route Dest
	    		
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {

    			var = cLib.rtRouteDistance(rt2Unit.RouteActiveWp, rt2Unit.RouteReversed);
	    		// Remaining distance is the route length from the active waypoint, in the current
	    		// direction, plus the leg from the GPS fix to the current target.
	    		var = var + cLib.CircleDistanceMeters(Global.GpsLat84, Global.GpsLon84, Global.navLat84, Global.navLon84);
	    		
    			IntendedString = Distance2String(Id, var, 1);
    		}
    			
    		break;

    	case 252: // Route Dest Ete
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			// Any tz other than "utc" makes arrival times print in device local time;
    			// durations ignore tz and always print in GMT.
    			IntendedString = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, Global.GpsSpeedmps);
    		}
    		break;

    	case 253: // Route Dest Eta
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			IntendedString = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, Global.GpsSpeedmps);
    		}
    		break;

    	case 254: // Route Dest Ete Avg
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			var = Gps.GetAverageSpeed();
    			IntendedString = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, var);
    		}
    		break;

    	case 255: // Route Dest Eta Avg
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			var = Gps.GetAverageSpeed();
    			IntendedString = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, var);
    		}
    		break;

    	case 256: // Route Dest Ete VMG
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			var = getVMG();
    			IntendedString = EteEta2String("ete", "tz", 2, 0, 0, 0, 0, var);
    		}
    		break;

    	case 257: // Route Dest Eta VMG
    		if (Global.IsNavigating && rt2Unit.RouteActiveWp != -1) {
    			var = getVMG();
    			IntendedString = EteEta2String("eta", "tz", 2, 0, 0, 0, 0, var);
    		}
    		break;

    	case 310: // Nav Waypoint
    		if (Global.IsNavigating) {		
    			IntendedString = Global.navName;
    		}
    		break;

    	case 311: // Range
    		
    		if (Global.IsNavigating && Global.navLat84 != -777) {
	    		getLatLon84();
    			var = cLib.CircleDistanceMeters(vLat, vLon, Global.navLat84, Global.navLon84);
	    		IntendedString = Distance2String(Id, var, 2);
    		}
    		break;

    	case 312: // Nav Bearing
    		
    		if (Global.IsNavigating && Global.navLat84 != -777) {
	    		getLatLon84();
    			var = cLib.CircleBearing(vLat, vLon, Global.navLat84, Global.navLon84);
	    		IntendedString = Degrees2String(Id, var, vLat, vLon);
    		}
    		break;

    	case 320: // VMG
    		
    		if (Global.IsNavigating) {
    			var = getVMG();
    			// -999999 means no VMG is available and leaves the box empty.
    			if (var == -999999) break;
    			IntendedString = Speed2String(Id, var);
    		}
    		break;

    	case 321: // XTE
	    	if (Global.IsNavigating) {
	    		var = getXTE();
	    		// The magnitude is formatted and the side is added as a suffix: a negative XTE
	    		// gets L, any other value R.
	    		if (var != -999999) IntendedString = Distance2String(Id, Math.abs(var), 2);
	    		if ( var < 0) IntendedString = IntendedString + " L";
	    		else IntendedString = IntendedString + " R";
	    	}
	    	break;

	   	case 352: // Nav Ete

    		getLatLon84();
    		
	    	IntendedString = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
	    	
	    	break;

	    case 353: // Nav Eta

    		getLatLon84();
    		
    		IntendedString = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, Global.GpsSpeedmps);
	    	
	    	break;

	    case 354: // Nav Ete Avg

    		getLatLon84();
    		
    		var = Gps.GetAverageSpeed();
	    	IntendedString = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	
	    	break;

	    case 355: // Nav Eta Avg

    		getLatLon84();
    		var = Gps.GetAverageSpeed();

    		IntendedString = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	
	    	break;

	    case 356: // Nav Ete VMG
    		getLatLon84();
    		var = getVMG();
	    	IntendedString = EteEta2String("ete", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	break;

	    case 357: // Nav Eta VMG
    		getLatLon84();
    		var = getVMG();
    		IntendedString = EteEta2String("eta", "tz", 1, vLat, vLon, Global.navLat84, Global.navLon84, var);
	    	break;

	   	case 401: // Gps Accuracy
	   		var = Global.GpsAccuracy;
	   		IntendedString = Distance2String(Id, var, 2);
	    	break;
	    	
	   	case 402: // Sats
            DecimalFormat dec3 = new DecimalFormat("#");
            // Same whole-number formatting as getNumSats.
            var = Global.GpsNumSats;
	   		IntendedString = dec3.format(var);
	    	break;

       case 515: // Internal Total Space
            var = getPathTotalSpace(Global.InternalFilePath);
            DecimalFormat dec4 = new DecimalFormat("#0.00");
            // Sizes above 1024 MB switch to GB; e.g. 3072 MB prints "3.00 GB", while 512.5 prints
            // "512.50 MB".
            if (var > 1024) IntendedString = dec4.format(var / 1024) + " GB";
            else IntendedString = dec4.format(var) + " MB";
            break;

        case 516: // Internal Free Space
            var = getPathFreeSpace(Global.InternalFilePath);
            DecimalFormat dec5 = new DecimalFormat("#0.00");
            if (var > 1024) IntendedString = dec5.format(var / 1024) + " GB";
            else IntendedString = dec5.format(var) + " MB";
            break;

       case 523: // Files Total Space
            var = getPathTotalSpace(Global.DataFilePath);
            DecimalFormat dec6 = new DecimalFormat("#0.00");
            if (var > 1024) IntendedString = dec6.format(var / 1024) + " GB";
            else IntendedString = dec6.format(var) + " MB";
            break;

   		case 524: // Files Free Space
            var = getPathFreeSpace(Global.DataFilePath);
            DecimalFormat dec7 = new DecimalFormat("#0.00");
            if (var > 1024) IntendedString = dec7.format(var / 1024) + " GB";
            else IntendedString = dec7.format(var) + " MB";
            break;

       case 526: // Application Total Space
           var = getPathTotalSpace(Global.sdAppPath);
           DecimalFormat dec8 = new DecimalFormat("#0.00");
           if (var > 1024) IntendedString = dec8.format(var / 1024) + " GB";
           else IntendedString = dec8.format(var) + " MB";
           break;

       case 527: // Application Free Space
           var = getPathFreeSpace(Global.sdAppPath);
           DecimalFormat dec9 = new DecimalFormat("#0.00");
           if (var > 1024) IntendedString = dec9.format(var / 1024) + " GB";
           else IntendedString = dec9.format(var) + " MB";
           break;
	   		   		
	   	case 532: // Application Version
			// VersionNumber is shown with two decimals.
			var = Global.VersionNumber;
            DecimalFormat decv = new DecimalFormat("#0.00");
            IntendedString = decv.format(var);
    		break;
    	}
    		
		// A box can turn off its unit label; otherwise the label follows a space. Empty text never
		// gets a label, so boxes that produced nothing stay blank.
		if (cLib.DisplayUnits(Id) == 0) Units = "";
	    if (IntendedString.length() > 0) IntendedString = IntendedString + " " + Units;
	   			
		return IntendedString;
    }

}
