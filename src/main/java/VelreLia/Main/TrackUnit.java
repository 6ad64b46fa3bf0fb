/*
 * Keeps a rolling in-memory tail of up to 1000 GPS points, draws that tail and up to 100 user
 * tracks on a map canvas, writes track log files and loads or rewrites user track files.
 * LogTrackTail decides which fixes enter the tail arrays and hands them to cLib for periodic
 * saving, while InitTrackLogs clears the arrays and passes them to cLib.trLoadTrackTail. The
 * drawing methods share the trackLines buffer, which cLib fills with projected segments in
 * batches. LoadUserTracks and LoadUserTracksFromFolder append paths to utList and advance
 * NumUserTracks, and SaveUserTrack edits the file stored at a given utList index.
 */
package VelreLia.Main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class TrackUnit {

	/**
	 * Paths of loaded user tracks in load order. Both loaders stop at 100 entries, which matches
	 * this capacity.
	 */
	public static String[] utList = new String[100];
	public static int NumUserTracks = 0;

	static int r;
	static double[] userTrackLat;
	static double[] userTrackLon;
	static int[] userTrackCode;
	static float[] userTrackLines;

	static double flastLat = 0;
	static double flastLon = 0;
	static double flastSpeed = 0;
	static double ftrackDistance=77777;
	static double flastTrackBearing=7777;
	/**
	 * 1 marks the next logged point as the start of a new section. It is set on init and after a
	 * gap over 1500, and cleared after each logged point.
	 */
	static int newSectionCode = 1;

	// Realtime save to mem / cLib
	static double mlastLat = 0;
	static double mlastLon = 0;
	static double mlastSpeed = 0;
	/**
	 * 77777 and 7777 mean "nothing logged yet". The first fix skips distance accumulation, but
	 * 77777 passes the distance test and 7777 passes the bearing test, so that fix is logged at
	 * once.
	 */
	static double mtrackDistance=77777;
	static double mlastTrackBearing=7777;
	static int trackMemNumPoints=0;
	/**
	 * Indices 0..999 form the window, with the newest point at 999. Index 1000 repeats the newest
	 * point.
	 */
	static double[] trackLat = new double[1001];
	static double[] trackLon = new double[1001];
	static double[] trackAlt = new double[1001];
	static double[] trackSpeed = new double[1001];
	static int[] trackCode = new int[1001];
	/**
	 * Canvas.drawLines reads 4 floats per segment, so 1001 points need 4004 floats. DrawUserTracks
	 * reuses this buffer.
	 */
	static float[] trackLines = new float[4004];
	/**
	 * Starting at 0 makes the first logged point trigger a save.
	 */
	static long lastTrackTailSaveTime = 0;
	
	
	/**
	 * Clears indices 0..999 and marks the next point as a section start, then passes the arrays to
	 * cLib.trLoadTrackTail.
	 */
	public static void InitTrackLogs() {
		newSectionCode = 1;

		trackMemNumPoints=0;
		for(int i=0;i<1000;i++) {
			trackLat[i] = 0;
			trackLon[i] = 0;
			trackAlt[i] = 0;
			trackSpeed[i] = 0;
			trackCode[i] = 0;
		}
		cLib.trLoadTrackTail(trackCode, trackLat, trackLon, trackAlt, trackSpeed);		
	}
	
	/**
	 * cLib projects the tail into trackLines in batches. A return of 50000 or more means another
	 * batch follows, and the value minus 50000 is the float count. For example, 50120 draws 120
	 * floats (30 segments) and then calls again with FirstTime false.
	 */
	public static void DrawTrackTail(Canvas c, Paint p) {
		p.setColor(Global.mmTrackTailColor);
		
		p.setStrokeWidth(Global.mmTrackTailWidth);
		boolean FirstTime = true;
		int NumPoints = 0;
		boolean loop = true;
		while(loop) {
			NumPoints = cLib.trGetTrackTailPoints(FirstTime, trackCode, trackLat, trackLon, trackLines, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());
			if(NumPoints>49999) {
				NumPoints = NumPoints - 50000;
			}
			else {
				loop = false;
			}
			FirstTime = false;
			// At least 4 floats are needed to form one segment.
			if(NumPoints>2) {
				c.drawLines(trackLines, 0, NumPoints, p);
			}
		}
		// Resets the width because the Paint is shared with the caller.
		p.setStrokeWidth(1);
	}

	public static void LogTrackTail(double lat, double lon, double alt, double speed) {
		boolean DoLogMem = true;
		if(Global.GpsActive==true) {
			// Track Log (to mem/cLib)
			if(mtrackDistance!=77777) {
				// Distance is accumulated only after a point has been logged, since 77777 means
				// none has.
				mtrackDistance = mtrackDistance + cLib.CircleDistanceMeters(mlastLat, mlastLon, lat, lon);
			}
			double Bearing = cLib.CircleBearing(mlastLat, mlastLon, lat, lon);
			// Multiplying by 3.6 scales the m/s difference to km/h.
			double SpeedDiff = (Math.abs(mlastSpeed-speed)*3.6);
			// A repeated position cannot log through the distance or bearing rule, but a speed
			// jump can still log it.
			if(mlastLat==lat && mlastLon==lon) {
				DoLogMem = false;
			}
			mlastLat = lat;
			mlastLon = lon;
			
			// The threshold is the smaller of 10 and TrackTailLogDistance. Below it, only a speed
			// jump logs.
			double MinLogDist = 10;
			if(Global.TrackTailLogDistance<MinLogDist) MinLogDist = Global.TrackTailLogDistance;
			if(mtrackDistance<MinLogDist) {
				DoLogMem = false;
			}
			
			double SpeedDiff2=0;
			// This is the percent change relative to the new speed, computed only when the
			// absolute change exceeds 7.5. For example, going from 10 to 5 gives 18 > 7.5, then
			// 100*5/5 = 100% > 20, so the fix is logged whatever the distance.
			if(SpeedDiff>7.5 && speed>0) {
				SpeedDiff2 = 100 * (Math.abs(mlastSpeed-speed)/speed);
			}

			// A fix is logged when the distance is reached or the bearing turns more than 10
			// degrees, or on a speed jump over 20%.
			if((DoLogMem==true && ( (mtrackDistance >= Global.TrackTailLogDistance) || (Math.abs(Bearing-mlastTrackBearing)>10) )) || SpeedDiff2>20) {
				// Log the mem
				if(Global.DistanceUnit==1 || Global.DistanceUnit==3) {
					// For DistanceUnit 1 or 3 the distance is scaled by 0.3048 before the gap
					// test.
					mtrackDistance = mtrackDistance * 0.3048;				
				}
				// A gap over 1500 starts a new section. On the first fix, 77777 (or 23706.4 after
				// scaling) always exceeds it.
				if(mtrackDistance>1500) {
					newSectionCode = 1;
				}
				mtrackDistance=0;
				mlastTrackBearing = Bearing;
				mlastSpeed = speed;

				// The count saturates at 1000 while the window keeps sliding.
				if(trackMemNumPoints<1000) {
					trackMemNumPoints++;								
				}

				// Shifting left by one drops the oldest point at index 0 to free index 999.
				System.arraycopy(trackLat, 1, trackLat, 0, 999);
				System.arraycopy(trackLon, 1, trackLon, 0, 999);
				System.arraycopy(trackAlt, 1, trackAlt, 0, 999);
				System.arraycopy(trackSpeed, 1, trackSpeed, 0, 999);
				System.arraycopy(trackCode, 1, trackCode, 0, 999);
				trackCode[0] = 0;

				trackLat[999] = lat;
				trackLon[999] = lon;
				trackAlt[999] = alt;
				trackSpeed[999] = speed;
				trackCode[999] = newSectionCode;

				// Index 1000 mirrors the newest point.
				trackLat[1000] = lat;
				trackLon[1000] = lon;
				trackAlt[1000] = alt;
				trackSpeed[1000] = speed;
				trackCode[1000] = newSectionCode;

				// Later points continue the current section until a gap or init sets 1 again.
				newSectionCode = 0;

				// save position
				if(System.currentTimeMillis()>lastTrackTailSaveTime+600000) {
					cLib.trSaveTrackTail(trackCode, trackLat, trackLon, trackAlt, trackSpeed);
					lastTrackTailSaveTime = System.currentTimeMillis();
				}

			}
		}
		return;
	}

	/**
	 * Builds zero-padded date parts; month gets +1 because android Time months count from 0. cLib
	 * performs the file logging itself.
	 */
	public static void LogTrack2File(double lat, double lon, double speed, double altitude) {
		if(Global.GpsActive==true) {
			// Track Log (to file)
			Time time = new Time();
			time.setToNow();
			DecimalFormat dec = new DecimalFormat("0000");
			String sYear = dec.format(time.year);
			DecimalFormat dec1 = new DecimalFormat("00");
			String sMonth = dec1.format(time.month+1);
			DecimalFormat dec2 = new DecimalFormat("00");
			String sMonthDay = dec2.format(time.monthDay);
			String sWeek = dec2.format(time.getWeekNumber());
			double date1 = Global.getDelphiTimeUTC();
			int tz = Global.getTimeZoneBias();
			cLib.trLogTrack2File(lat, lon, speed, altitude, tz, Global.FileLogDistance, Global.DistanceUnit, Global.TrackLogFileChange, date1, sYear, sMonth, sMonthDay, sWeek);			
		}
	}
	
	/**
	 * File name depends on TrackLogFileChange: 0 gives a single file, 1 to 4 add year, month, day
	 * or week-of-year parts plus a translated period word.
	 */
	static String GetTrackLogFileName() {

		String s = "";
		if(Global.TrackLogFileChange==0) {
			s = Global.DataFilePath+"/TrackLogs/TrackLog.plt";
		}
		else {
			s = Global.DataFilePath+"/TrackLogs/TrackLog ";
			Time time = new Time();
			time.setToNow();

			if(Global.TrackLogFileChange==1) {
				DecimalFormat dec = new DecimalFormat("0000");
				s += dec.format(time.year)+"-";
				DecimalFormat dec1 = new DecimalFormat("00");
				s += dec1.format(time.month+1)+"-";
				DecimalFormat dec2 = new DecimalFormat("00");
				s += dec2.format(time.monthDay);
				s += " "+rs.rs("daily");
			}

			if(Global.TrackLogFileChange==2) {
				DecimalFormat dec = new DecimalFormat("0000");
				s += dec.format(time.year)+"-";
				DecimalFormat dec1 = new DecimalFormat("00");
				s += dec1.format(time.month+1)+" ";
				s += dec1.format(time.getWeekNumber());
				s += " "+rs.rs("weekly");
			}

			if(Global.TrackLogFileChange==3) {
				DecimalFormat dec = new DecimalFormat("0000");
				s += dec.format(time.year)+"-";
				DecimalFormat dec1 = new DecimalFormat("00");
				s += dec1.format(time.month+1)+"-";
				s += " "+rs.rs("monthly");
			}

			if(Global.TrackLogFileChange==4) {
				DecimalFormat dec = new DecimalFormat("0000");
				s += dec.format(time.year)+"-";
				s += " "+rs.rs("yearly");
			}
			s = s +".plt";
		}
		return s;
	}

	/**
	 * Creates the file with a six-line header if it is missing, then appends one line
	 * "lat,lon,code,altitude,date," ending in CRLF. The file is opened and closed on each call, so
	 * nothing stays open between points.
	 */
	static void WriteTrackLog(double lat, double lon, double Altitude, double date1, int TrackCode) {
		
		final String NewLine = "\r\n";
		String s;

		String fn = GetTrackLogFileName();

		if(Global.FileExists(fn)==false) {
			// new file
			if(Global.FileExists(Global.DataFilePath+"/TrackLogs")==false) {
				// make folder
				Global.MakeFolder(Global.DataFilePath+"/TrackLogs");
			}
			
			// Create header
			BufferedWriter out = null;
			try {
				// false truncates the file while writing the header. The append below passes true.
				out = new BufferedWriter(new FileWriter(fn,false));
				out.write("VelreLia Track Point File Version 2.0");
				out.write(NewLine);

				out.write("WGS 84");
				out.write(NewLine);

				out.write("Altitude is in Feet");
				out.write(NewLine);

				out.write("Reserved 3");
				out.write(NewLine);

				// The header line ends with the time zone bias as a whole number.
				out.write("0,2,255,OziCE Track Log File,1,,,,");
				Time time = new Time();
				time.setToNow();
				int tz = Global.getTimeZoneBias();
				DecimalFormat dec = new DecimalFormat("#");
				s = dec.format(tz);
				out.write(s);
				out.write(NewLine);
				
				out.write("0");
				out.write(NewLine);

				out.flush();
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				if(out!=null) {
					try { out.close();} catch(IOException e) {
					} 
				}
			}
		}

		// Append position
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fn,true));
			// "#" drops trailing zeros, so 12.5 prints as "12.5" and lat/lon keep up to 7
			// decimals.
			DecimalFormat dec = new DecimalFormat("#.#######");
			s = dec.format(lat)+",";
			s += dec.format(lon)+",";
			
			DecimalFormat dec1 = new DecimalFormat("#");
			s += dec1.format(TrackCode)+",";
			DecimalFormat dec2 = new DecimalFormat("#.#");
			s += dec2.format(Altitude)+",";
			DecimalFormat dec3 = new DecimalFormat("#.#######");
			s += dec3.format(date1)+",";
			out.write(s);
			out.write(NewLine);
			out.flush();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(out!=null) {
				try { out.close();} catch(IOException e) {
				} 
			}
		}
	}

	/**
	 * Draws track ids 1 to 100 with the same batching protocol as DrawTrackTail. The stored colour
	 * has red and blue swapped, so blue is passed as red here.
	 */
	public static void DrawUserTracks(Canvas c, Paint p) {
		p.setAntiAlias(true);
		p.setStrokeWidth(Global.mmTrackTailWidth);
		for(int k=1;k<=100;k++) {
			float tw = cLib.trGetTrackWidth(k);
			// Width is scaled to pixels: density 2 and width 3 give 2*3*1.7+0.5 = 10.7.
			tw = (Global.Density * tw * 1.7f) + 0.5f;
			int tc = cLib.trGetTrackColor(k);
			p.setARGB(255, Color.blue(tc), Color.green(tc), Color.red(tc));

			p.setStrokeWidth(tw);
			p.setAlpha(255);
			int NumPoints = 0;
			boolean FirstTime = true;
			boolean loop = true;
			while(loop) {
				NumPoints = cLib.trGetUserTrackPoints(FirstTime, k, trackLines, Global.wMapWidth2, Global.wMapHeight2, Global.mapCx, Global.mapCy, Global.sFactorX[Global.ZoomNum], Global.MapRotation, Global.ppf, Global.DrawPerspective2());
				if(NumPoints>49999) {
					NumPoints = NumPoints - 50000;
				}
				else {
					loop = false;
				}
				FirstTime = false;
				if(NumPoints>2) {
					c.drawLines(trackLines, 0, NumPoints, p);
				}
			}
		}
		p.setStrokeWidth(1);
	}	

	public static void LoadUserTracks() {
		// Listed names are resolved relative to DataFilePath. Entries are appended after any
		// tracks already counted in NumUserTracks.
		String fn = Global.DataFilePath+"/TrackLoadList.txt";
		if(Global.FileExists(fn)) {
			try {
				// load the track files listed in TrackLoadList.txt
				FileInputStream fis = new FileInputStream(Global.DataFilePath+"/TrackLoadList.txt");
				BufferedInputStream bis = new BufferedInputStream(fis);
				DataInputStream dis = new DataInputStream(bis);

				// Lines starting with ";" are skipped as comments; each existing listed file is
				// loaded and its path recorded in utList, until 100 tracks are listed.
				while (dis.available() != 0 && NumUserTracks < 100) {
					// The line is trimmed, so indented ";" comments are skipped as well.
					String s = dis.readLine().trim();
					if(s.length()!=0 && !s.substring(0,1).equals(";")) {
						fn = Global.DataFilePath+"/"+s;
						if(Global.FileExists(fn)) {
							r = cLib.trLoadTrackFile(fn);
							utList[NumUserTracks] = fn;
							NumUserTracks++;
						}
					}
				} 

				fis.close();
				bis.close();
				dis.close();
			} 

			catch (FileNotFoundException e) {
				e.printStackTrace();
			} 

			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the lower-cased text after the last dot. It returns null when there is no dot, when
	 * the dot is first (".plt"), or when the dot is last ("a."). For example, "Trip.PLT" gives
	 * "plt".
	 */
	public static String getFileExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Adds every .plt file in the Auto Load Tracks folder and stops once 100 tracks are counted.
	 * Any exception ends the scan without a report.
	 */
	public static void LoadUserTracksFromFolder() {
		String fn = Global.DataFilePath+"/Auto Load Tracks";
		if(Global.FileExists(fn)) {
			try {
				//load from folder
				File sdCardRoot = new File(Global.DataFilePath);
				File dir = new File(sdCardRoot, "Auto Load Tracks");
				for (File f : dir.listFiles()) {
					if (f.isFile()) {
						String name = f.getName();
						if("plt".equals(getFileExtension(f))) {
							fn = Global.DataFilePath+"/Auto Load Tracks/"+name;
							if(Global.FileExists(fn)) {
								cLib.trLoadTrackFile(fn);
							}
							utList[NumUserTracks] = fn;
							NumUserTracks++;
							if(NumUserTracks>99) return;
						}
					}
				}
			}			
			catch (Exception e){
			}
		}
	}

	/**
	 * Rewrites the file at utList[k] (zero-based) line by line through temp.txt. Only the fifth
	 * line changes: it keeps its first field and description, and takes the new width and colour.
	 */
	public static void SaveUserTrack(int k, int tw, int tc) {
		try {

			// Open the input file
			File sdCardRoot = new File(Global.DataFilePath);
			File filein = new File(utList[k]);

			// Create temp file
			File fileout = new File(sdCardRoot,"temp.txt");
			if (!fileout.exists()){
				fileout.createNewFile();
			}
			FileWriter fw = new FileWriter(fileout);
			BufferedReader br = new BufferedReader(new FileReader(filein));
			BufferedWriter bw = new BufferedWriter(fw);   

			// Process and write the txt file
			String line;
			int j=0;
			while ((line = br.readLine()) != null) {
				if(j==4) {
					// fifth line holds the track width and colour
					String s1 = Global.CommaReadString(line,1,"");
					// the description and every field after it are kept as they are
					String[] f = line.split(",", 4);
					String Desc = f.length > 3 ? f[3] : "";

					// Swaps red and blue and uses alpha 0, matching what UserTrackEdit passes to
					// cLib.trSetTrackColor.
					int tc1 = Color.argb(0, Color.blue(tc), Color.green(tc), Color.red(tc));
					line = s1+","+Global.int2str(tw)+","+Global.int2str(tc1)+","+Desc;
				}
				bw.write(line);
				bw.write("\r\n");
				j++;
			}	

			// Close the temp file
			br.close();
			bw.close();
			fw.close();

			// Replace the old file with the new one after edit
			filein.delete();
			fileout.renameTo(filein);
		}
		catch (IOException e){
			e.printStackTrace();
		}
	}
	
}
