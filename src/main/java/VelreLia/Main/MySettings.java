/*
 * Persists the app's settings and session state between runs as small binary files under
 * Global.InternalFilePath, and reads two one-line text files from sdAppPath. Each setting group
 * has a Save method that writes Global fields in a fixed order with RandomAccessFile, and a Load
 * method that reads them back in the same order into Global. The files hold no field names, so
 * each Save/Load pair must change together or every later field is misread. Strings are stored as
 * two-byte chars ending in a newline, and loaders read char by char until that newline. Every I/O
 * failure is caught and ignored, so a missing or short file leaves the remaining Global fields at
 * their prior values.
 */
package VelreLia.Main;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Holds only static methods that move Global fields to and from disk, with no state of its own, so
 * the order in which callers run the Load methods decides what Global holds; for example,
 * LoadCurrentState also rewrites the fields that LoadScaleConfig sets.
 */
public class MySettings {
//	===================================================================
/*																	
	VERSION NUMBER													
	===================================================================
*/
	public static void SaveVersionNumber()
	{
	    // Writes Global.VersionNumber as a four-byte float at offset 0 of VersionNumber.cfg; mode
	    // "rw" creates the file when it is absent.
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/VersionNumber.cfg", "rw");

			fi.writeFloat(Global.VersionNumber);
			fi.close();
        }
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static float LoadVersionNumber()
	{
		// Stays 0 when the file is missing or shorter than four bytes, so a caller sees 0 when no
		// version was stored.
		float vn = 0;

	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/VersionNumber.cfg", "r");

			vn = fi.readFloat();

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

        return vn;

	}


//	===================================================================
/*																	
	CONFIGURATION													
	===================================================================
*/
	public static void SaveConfiguration()
	{
	    // The write order below defines the "1d" layout and must match LoadConfiguration field for
	    // field; every block, including range rings, log distances and datum, is always written,
	    // and a file saved here is read back with NewVersion 3.
	    try {
	    	if (Global.InternalFilePath.length() == 0) {
	    	}

	    	RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/VelreLia1d.cfg", "rw");

			// Fills the first four bytes; LoadConfiguration skips them with a bare readInt, so
			// dropping this write would shift every later field by four bytes.
			fi.writeInt(0);
			fi.writeBoolean(Global.ButtonVibrate);
			fi.writeBoolean(Global.AlwaysCheckMoreDetailedMap);
			fi.writeInt(Global.mmPointerColor);
			fi.writeInt(Global.mmPointerSize);
			fi.writeBoolean(Global.ShowTrackTail);
			fi.writeInt(Global.mmTrackTailColor);
			fi.writeBoolean(Global.LogTrack2File);

			fi.writeInt(Global.SpeedUnit);
			fi.writeInt(Global.DistanceUnit);
			fi.writeInt(Global.AltitudeUnit);

			// writeChars stores each char as two bytes with no length prefix, so the newline is
			// the only terminator; a format text that itself contained a newline would split into
			// two fields and misalign everything after it.
			fi.writeChars(Global.Position_Format+"\n");

			fi.writeBoolean(Global.IndexMapsStart);

			fi.writeBoolean(Global.CheckUpdates);
			fi.writeBoolean(Global.WakeLockOn);

			fi.writeBoolean(Global.doAltitudeGeoidFix);
			fi.writeInt(Global.UserTrackPointReductionFactor);

			fi.writeChars(Global.DataFileCodePage+"\n");

			fi.writeBoolean(Global.ShowWpNames);
			fi.writeInt(Global.HeadingUnit);
			fi.writeBoolean(Global.mmShowProjectedLine);
			fi.writeInt(Global.mmProjectedLineWidth);
			fi.writeInt(Global.mmProjectedLineColor);
			fi.writeBoolean(Global.navGpsLineDraw);
			fi.writeInt(Global.navGpsLineWidth);	// Line width of the line from nav screen centre to current GPS position.
			fi.writeInt(Global.navGpsLineColor);	// Line colour of the line from nav screen centre to current GPS position.
			fi.writeInt(Global.navLineStartWidth);	// Line width of the line from Nav screen centre to Nav start position.
			fi.writeInt(Global.navLineStartColor);	// Line colour of the line from Nav screen centre to Nav start position.
			fi.writeInt(Global.RouteWpColor);
			fi.writeInt(Global.RouteWpSize);
			fi.writeBoolean(Global.ShowRouteWpNames);
			fi.writeInt(Global.RouteWpTextSize);
			fi.writeBoolean(Global.ShowRouteWpProximity);
			fi.writeInt(Global.RouteLineWidth);
			fi.writeInt(Global.RouteLineColor);
			fi.writeInt(Global.RouteLineHighlightColor);
			fi.writeBoolean(Global.RouteCheck90);
			fi.writeInt(Global.DefaultWpColor);
			fi.writeInt(Global.WpSize);
			fi.writeInt(Global.WpNameSize);
			fi.writeBoolean(Global.ShowWpDesc);
			fi.writeInt(Global.mmTrackTailWidth);	// Track tail width.
			fi.writeInt(Global.RouteWpProximity);
			fi.writeBoolean(Global.DrawRangeRings);
			fi.writeInt(Global.RangeRingsColor);
			fi.writeInt(Global.RangeRingsWidth);
			fi.writeInt(Global.RangeRingsNumber);
			fi.writeInt(Global.RangeRingsInterval);
			fi.writeBoolean(Global.ShowWpProximity);
			fi.writeBoolean(Global.CheckWpProximity);
			fi.writeInt(Global.TrackTailLogDistance);
			fi.writeInt(Global.FileLogDistance);

			// Stores the display datum as a name string; LoadConfiguration turns the name back
			// into a number with FindDisplayDatumNum before passing it to SetDisplayDatum.
			String s1 = cLib.GetDatumString(cLib.GetDisplayDatum(0));	// Save display datum.
			fi.writeChars(s1+"\n");

			fi.close();

			// Runs only after the write and close succeed, applying the code page just saved; an
			// I/O failure jumps past it to the catch.
			cLib.SetDataFileCodepage(Global.DataFileCodePage);
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadConfiguration()
	{
	    try {

			// Picks the newest file present and records its layout in NewVersion: 1d gives 3, 1b
			// gives 1 and 1a gives 0; when none of the four exists the method returns and every
			// Global setting keeps its current value.
			String fn = Global.InternalFilePath+"/VelreLia1d.cfg";
			int NewVersion = 3;
			if (!Global.FileExists(fn)) {
				fn = Global.InternalFilePath+"/VelreLia1c.cfg";
				// "1c" maps to 2, so the range-ring block and the log distances are read but the
				// datum is not.
				NewVersion = 2;
				if (!Global.FileExists(fn)) {	// Try to load an older file version.
					fn = Global.InternalFilePath+"/VelreLia1b.cfg";
					NewVersion = 1;
					if (!Global.FileExists(fn)) {	// Try to load an older file version.
						fn = Global.InternalFilePath+"/VelreLia1a.cfg";
						NewVersion = 0;
						if (!Global.FileExists(fn)) {
							return;
						}
					}
				}
			}

			// From here the read order mirrors SaveConfiguration; an EOFException from a short
			// file jumps to the catch, so fields already read are updated, later ones keep their
			// prior values, and the code page and position-format steps are skipped.
			RandomAccessFile fi
				= new RandomAccessFile(fn, "r");

			fi.readInt();						// Leading int, ignored.
			Global.ButtonVibrate = fi.readBoolean();
			Global.AlwaysCheckMoreDetailedMap = fi.readBoolean();
			Global.mmPointerColor = fi.readInt();
			Global.mmPointerSize = fi.readInt();
			Global.ShowTrackTail = fi.readBoolean();
			Global.mmTrackTailColor = fi.readInt();
			Global.LogTrack2File = fi.readBoolean();

			Global.SpeedUnit = fi.readInt();
			Global.DistanceUnit = fi.readInt();
			Global.AltitudeUnit = fi.readInt();

			// Reset first so characters are appended to an empty string rather than to the
			// previous value; a text cut off by the end of file keeps the characters read so far.
			Global.Position_Format = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.Position_Format += c;
			}

			Global.IndexMapsStart = fi.readBoolean();

			Global.CheckUpdates = fi.readBoolean();
			Global.WakeLockOn = fi.readBoolean();

			Global.doAltitudeGeoidFix = fi.readBoolean();
			Global.UserTrackPointReductionFactor = fi.readInt();

			Global.DataFileCodePage = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.DataFileCodePage += c;
			}

			Global.ShowWpNames = fi.readBoolean();
			Global.HeadingUnit = fi.readInt();
			Global.mmShowProjectedLine = fi.readBoolean();
			Global.mmProjectedLineWidth = fi.readInt();
			Global.mmProjectedLineColor = fi.readInt();
			Global.navGpsLineDraw = fi.readBoolean();
			Global.navGpsLineWidth = fi.readInt();		// Line width of the line from nav screen centre to current GPS position.
			Global.navGpsLineColor = fi.readInt();		// Line colour of the line from nav screen centre to current GPS position.
			Global.navLineStartWidth = fi.readInt();	// Line width of the line from Nav screen centre to Nav start position.
			Global.navLineStartColor = fi.readInt();	// Line colour of the line from Nav screen centre to Nav start position.
			Global.RouteWpColor = fi.readInt();
			Global.RouteWpSize = fi.readInt();
			Global.ShowRouteWpNames = fi.readBoolean();
			Global.RouteWpTextSize = fi.readInt();
			Global.ShowRouteWpProximity = fi.readBoolean();
			Global.RouteLineWidth = fi.readInt();
			Global.RouteLineColor = fi.readInt();
			Global.RouteLineHighlightColor = fi.readInt();
			Global.RouteCheck90 = fi.readBoolean();
			Global.DefaultWpColor = fi.readInt();
			Global.WpSize = fi.readInt();
			Global.WpNameSize = fi.readInt();
			Global.ShowWpDesc = fi.readBoolean();
			Global.mmTrackTailWidth = fi.readInt();
			Global.RouteWpProximity= fi.readInt();

			// Later blocks depend on the layout: for a 1b file (NewVersion 1) the seven range-ring
			// and proximity values are read, but the two log distances and the datum are not, so
			// those Global fields keep their prior values.
			if (NewVersion > 0) {
				Global.DrawRangeRings = fi.readBoolean();
				Global.RangeRingsColor = fi.readInt();
				Global.RangeRingsWidth = fi.readInt();
				Global.RangeRingsNumber = fi.readInt();
				Global.RangeRingsInterval = fi.readInt();
				Global.ShowWpProximity = fi.readBoolean();
				Global.CheckWpProximity = fi.readBoolean();
			}

			if (NewVersion > 1) {
				Global.TrackTailLogDistance = fi.readInt();
				Global.FileLogDistance = fi.readInt();
			}

			// Only the 1d layout holds the datum string; the name read here is looked up with
			// FindDisplayDatumNum and the result goes straight to SetDisplayDatum.
			if (NewVersion > 2) {
				String s1 = "";
				while (true) {	// Display datum name.
					char c = fi.readChar();
					if (c == '\n') break;
					s1 += c;
				}

				cLib.SetDisplayDatum(cLib.FindDisplayDatumNum(s1));
			}

			fi.close();

			// Applied only after a complete read, so a load that fails part way leaves the code
			// page as it was.
			cLib.SetDataFileCodepage(Global.DataFileCodePage);

			// Maps the format text to its index, with 2 as the fallback; the loop does not stop at
			// a match, so the last equal entry wins. For example, text equal only to
			// PositionFormats[0] gives 0, and text matching no entry gives 2.
			Global.mmPositionFormat = 2;
			for (int i = 0; i < Global.mmPositionFormatNumber; ++i) {
				if (Global.Position_Format.equals(Global.PositionFormats[i])) Global.mmPositionFormat = i;
			}
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


//	===================================================================
/*																	
	CURRENT STATE 													
	===================================================================
*/

	public static void SaveCurrentState()
	{
	    // The layout of VelreLia2.cfg is one boolean, two ints, three odometer pairs of double and
	    // flag, five doubles of extremes, two newline-ended file names, then a boolean, an int and
	    // a boolean; LoadCurrentState reads the same sequence.
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/VelreLia2.cfg", "rw");

			fi.writeBoolean(Global.mmCourseUp);
			fi.writeInt(Global.DrawPerspective1);
			fi.writeInt(Global.ActivePageNumber);
			fi.writeDouble(Global.Odometer1);
			fi.writeBoolean(Global.Odometer1On);
			fi.writeDouble(Global.Odometer2);
			fi.writeBoolean(Global.Odometer2On);
			fi.writeDouble(Global.Odometer3);
			fi.writeBoolean(Global.Odometer3On);
			fi.writeDouble(Global.maxSpeed);
			fi.writeDouble(Global.maxAltitude);
			fi.writeDouble(Global.minAltitude);
			fi.writeDouble(Global.maxAcceleration);
			fi.writeDouble(Global.minAcceleration);
			fi.writeChars(Global.ParFilePortrait+"\n");
			fi.writeChars(Global.ParFileLandscape+"\n");

			fi.writeBoolean(Global.NameSearchLeft);

			fi.writeInt(Global.wpEditPosFormat);

			fi.writeBoolean(Global.WpSearchLeft);

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

        // Sits outside the try, so the scale settings are saved even when writing VelreLia2.cfg
        // failed.
        SaveScaleConfig();	// Scale configuration is kept in a separate file.
	}


	public static void LoadCurrentState()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/VelreLia2.cfg", "r");
			Global.mmCourseUp = fi.readBoolean();
			Global.DrawPerspective1 = fi.readInt();
			Global.ActivePageNumber = fi.readInt();
			// Copies the restored page into NewPageNumber so both page numbers start equal after a
			// load.
			Global.NewPageNumber = Global.ActivePageNumber;
			Global.Odometer1 = fi.readDouble();
			Global.Odometer1On = fi.readBoolean();
			Global.Odometer2 = fi.readDouble();
			Global.Odometer2On = fi.readBoolean();
			Global.Odometer3 = fi.readDouble();
			Global.Odometer3On = fi.readBoolean();
			Global.maxSpeed = fi.readDouble();
			Global.maxAltitude = fi.readDouble();
			Global.minAltitude = fi.readDouble();
			Global.maxAcceleration = fi.readDouble();
			Global.minAcceleration = fi.readDouble();

			// The portrait and landscape names are read the same way; if either lacks its newline,
			// the load ends with an EOFException and NameSearchLeft, wpEditPosFormat and
			// WpSearchLeft keep their prior values.
			Global.ParFilePortrait = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.ParFilePortrait += c;
			}

			Global.ParFileLandscape = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.ParFileLandscape += c;
			}

			Global.NameSearchLeft = fi.readBoolean();

			Global.wpEditPosFormat = fi.readInt();

			Global.WpSearchLeft = fi.readBoolean();

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

    	// Called even when VelreLia2.cfg is missing.
    	LoadScaleConfig();
	}




//	===================================================================
/*																	
	FILE PATHS														
	===================================================================
*/

	public static void SaveFilePaths()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/FilePaths.cfg", "rw");

			// Two newline-ended strings, map path first; LoadFilePaths depends on this order.
			fi.writeChars(Global.MapFilePath+"\n");
			fi.writeChars(Global.DataFilePath+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadFilePaths()
	{
	    try {

			// Reads the two paths in the order SaveFilePaths wrote them; if the second lacks its
			// newline, DataFilePath holds only the characters read before the end of file.
			String fn = Global.InternalFilePath+"/FilePaths.cfg";

			RandomAccessFile fi
				= new RandomAccessFile(fn, "r");

			Global.MapFilePath = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.MapFilePath += c;
			}

			Global.DataFilePath = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.DataFilePath += c;
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


//	===================================================================
/*																	
	LAST MAP FILE													
	===================================================================
*/
	public static void SaveLastMapCfg()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastMap.cfg", "rw");

			// One newline-ended string; LoadLastMapCfg reads up to that newline.
			fi.writeChars(Global.LastMap+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadLastMapCfg()
	{
	    try {
			// Cleared before opening, so a missing file falls through to the world.map default
			// below.
			Global.LastMap = "";

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastMap.cfg", "r");

			Global.LastMap = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.LastMap += c;
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

		// Taken when no characters were read, as with a missing file or an empty stored line; the
		// default is built from sdAppPath, not from InternalFilePath.
		if (Global.LastMap == "") {
			Global.LastMap = Global.sdAppPath+"/Maps/world.map";
		}
	}


	public static void SaveLastMapPosition()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastMapPosition.cfg", "rw");

			// Latitude comes before longitude, 16 bytes in all; LoadLastMapPosition reads them in
			// this order.
			fi.writeDouble(Global.LastMapPosLat);
			fi.writeDouble(Global.LastMapPosLon);

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadLastMapPosition()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastMapPosition.cfg", "r");

			// With a missing file both values stay as they were; with only 8 bytes present,
			// latitude is updated but longitude is not.
			Global.LastMapPosLat = fi.readDouble();
			Global.LastMapPosLon = fi.readDouble();

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


//	===================================================================
/*																	
	LAST NAME SEARCH FILE											
	===================================================================
*/
	public static void SaveLastNameSearchFileCfg()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastNameSearchFile.cfg", "rw");

			fi.writeChars(Global.lastNameSearchFileName+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadLastNameSearchFileCfg()
	{
	    try {
			// Cleared first, so an absent file leads to the world cities default below.
			Global.lastNameSearchFileName = "";

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastNameSearchFile.cfg", "r");

			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.lastNameSearchFileName += c;
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

		// Same fallback rule as LoadLastMapCfg, but built from NameSearchFilePath.
		if (Global.lastNameSearchFileName == "") {
			Global.lastNameSearchFileName = Global.NameSearchFilePath+"/world cities.names";
		}
	}


//	===================================================================
/*																	
	LAST LANGUAGE FILE												
	===================================================================
*/
	public static void SaveLastLanguageFileCfg()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastLanguageFile.cfg", "rw");

			fi.writeChars(Global.lastLanguageFileName+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadLastLanguageFileCfg()
	{
	    try {
			// Reset before opening, so a missing file leaves lastLanguageFileName empty.
			Global.lastLanguageFileName = "";

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastLanguageFile.cfg", "r");

			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.lastLanguageFileName += c;
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

		if (Global.lastNameSearchFileName == "") {
			Global.lastNameSearchFileName = Global.NameSearchFilePath+"/world cities.names";
		}
	}


//	===================================================================
/*																	
	LAST ROUTE FILENAME	AND NUMBER										
	===================================================================
*/
	public static void SaveLastRouteFileCfg()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastRouteFile.cfg", "rw");

			// The route number goes first as a four-byte int, followed by the newline-ended file
			// name.
			fi.writeInt(Global.lastRouteNum);
			fi.writeChars(Global.lastRouteFileName+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadLastRouteFileCfg()
	{
	    try {
			// Both are reset before opening, so a missing file gives route 0 and an empty name; a
			// file holding only the int restores the number but leaves the name empty.
			Global.lastRouteFileName = "";
			Global.lastRouteNum = 0;

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastRouteFile.cfg", "r");

			Global.lastRouteNum = fi.readInt();

			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.lastRouteFileName += c;
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

		if (Global.lastNameSearchFileName == "") {
			Global.lastNameSearchFileName = Global.NameSearchFilePath+"/world cities.names";
		}
	}


//	===================================================================
/*																	
	MRU MAP FILE LIST												
	===================================================================
*/

	public static void SaveMruMapList()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/MruMapList.cfg", "rw");

			// Always writes exactly 32 entries, one per line, including empty ones; by string
			// concatenation, a null entry would be written as the text "null".
			for (int i = 0; i < 32; ++i) {
				fi.writeChars(Global.mruMapList2[i]+"\n");
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadMruMapList()
	{
	    try {
			// Clears all 32 slots first, so a missing file yields an empty list rather than stale
			// names.
			for (int i = 0; i < 32; ++i) {
				Global.mruMapList2[i] = "";
			}

			String fn = Global.InternalFilePath+"/MruMapList.cfg";
			if (!Global.FileExists(fn)) {
				return;
			}

			RandomAccessFile fi
				= new RandomAccessFile(fn, "r");

			for (int i = 0; i < 32; ++i) {
				// Each entry has its own try, so after the end of file every remaining readChar
				// throws at once and those slots stay empty; for example, a file with 5 lines
				// fills entries 0 to 4 and leaves entries 5 to 31 as "".
				try {
					Global.mruMapList2[i] = "";
					do {
						char c = fi.readChar();
						if (c == '\n') break;
						Global.mruMapList2[i] += c;
					} while (true);

				} catch (Exception e) {}
			}

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

	}


//	===================================================================
/*																	
	LAST UPDATE CHECK TIME 											
	===================================================================
*/
	public static void SaveLastUpdateCheck()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastUpdateCheck.cfg", "rw");

			// Stored as a four-byte int; LoadLastUpdateCheck reads it back into the same field.
			fi.writeInt(Global.lastUpdateCheck);
			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static float LoadLastUpdateCheck()
	{
		float vn = 0;

	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/LastUpdateCheck.cfg", "r");

			// The value is delivered through Global.lastUpdateCheck; a missing or short file
			// leaves that field unchanged.
			Global.lastUpdateCheck = fi.readInt();

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

        return vn;
	}


//	===================================================================
/*																	
	GPS SPEED FACTOR												
	===================================================================
*/
	public static void LoadGpsSpeedFactor()
	{
	    try {
			// Reads the text file speed_factor.dat from sdAppPath, not from InternalFilePath; only
			// its first line is used, trimmed.
			FileInputStream   	fis = new FileInputStream(Global.sdAppPath+"/speed_factor.dat");
			BufferedInputStream bis = new BufferedInputStream(fis);
			DataInputStream     dis = new DataInputStream(bis);

			// A file with no lines makes readLine return null, which reads as 0.
			String s = dis.readLine();
			Global.GpsSpeedFactor = Global.Value(s == null ? "" : s.trim());
			// A result of 0 is replaced by 1, so the factor is never 0 after a successful read; a
			// missing file leaves the previous factor.
			if (Global.GpsSpeedFactor == 0) {
				Global.GpsSpeedFactor = 1;
			}
			fis.close();
			bis.close();
			dis.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

	}

//	===================================================================
/*																	
	UPDATE SERVER												
	===================================================================
*/
	/**
	 * The server that "Check For Update" and "Download Latest Version" ask, one line in
	 * update_server.dat in sdAppPath; without the file the default stays.
	 */
	public static void LoadUpdateServer()
	{
	    try {
			FileInputStream   	fis = new FileInputStream(Global.sdAppPath+"/update_server.dat");
			DataInputStream     dis = new DataInputStream(new BufferedInputStream(fis));

			String s = dis.readLine();
			// An empty file or a blank or whitespace-only first line is ignored, so the default
			// stays.
			if (s != null && s.trim().length() > 0)
				Global.UpdateServer = s.trim();
			dis.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}

//	===================================================================
/*																	
	GPS TYPE														
	===================================================================
*/
	public static void SaveGpsType()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/GpsType.cfg", "rw");

			// The type is stored as its display text; LoadGpsType derives the numeric GpsType from
			// that text.
			fi.writeChars(Global.GpsTypeString+"\n");

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static void LoadGpsType()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/GpsType.cfg", "r");

			Global.GpsTypeString = "";
			while (true) {
				char c = fi.readChar();
				if (c == '\n') break;
				Global.GpsTypeString += c;
			}

			// Only the exact, case-sensitive text "Internal GPS" gives 1; any other stored text,
			// including an empty line, gives 2. A missing file, or a string without its newline,
			// leaves GpsType unchanged.
			Global.GpsType = 2;
			if (Global.GpsTypeString.equals("Internal GPS")) {
				Global.GpsType = 1;	// Internal GPS
			}
			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

	}


//================================================================================
//
// SCALE VISIBILITY CONFIG
//
//================================================================================
	public static void SaveScaleConfig()
	{
	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/Scale.cfg", "rw");

			// Saves the stored positions, not the working scalePosX1/Y1, so a change made only to
			// the working values is not kept.
			fi.writeBoolean(Global.scaleShow);
			fi.writeInt(Global.scalePosX1stored);
			fi.writeInt(Global.scalePosY1stored);

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}
	}


	public static float LoadScaleConfig()
	{
		float vn = 0;

	    try {

			RandomAccessFile fi
				= new RandomAccessFile(Global.InternalFilePath+"/Scale.cfg", "r");

			Global.scaleShow = fi.readBoolean();
			Global.scalePosX1stored = fi.readInt();
			Global.scalePosY1stored = fi.readInt();
			// The working positions start from the stored ones; a missing file leaves both pairs
			// untouched.
			Global.scalePosX1 = Global.scalePosX1stored;
			Global.scalePosY1 = Global.scalePosY1stored;

			fi.close();
		}
        catch (FileNotFoundException e) {}
        catch (java.io.IOException e)   {}

        return vn;

	}


} // END OF >>> MySettings.java
