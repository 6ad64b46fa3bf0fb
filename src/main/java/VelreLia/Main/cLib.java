/*
 * Declares static JNI entry points whose bodies are compiled into one shared library loaded by the
 * static block. The class has no fields, so Java keeps no state between calls, and anything a call
 * leaves for a later call stays on the native side. Data crosses the boundary as primitives,
 * Strings, primitive arrays and NIO buffers, and results come back as return values. Callers use
 * these methods directly as static calls; in UserTrackList, for example, a map pixel pair is
 * turned into latitude and longitude through xy2Lat and xy2Lon.
 */
package VelreLia.Main;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Static bindings to the native "VelreLia" library. Maps, waypoints, tracks, routes, pages,
 * gauges and name search all live in native state and are reached through these calls.
 */
public class cLib
{
	/**
	 * Runs once, when cLib is first initialized and before any native method here can be bound. If
	 * the library cannot be found, loadLibrary throws UnsatisfiedLinkError, which surfaces at that
	 * first use of cLib.
	 */
	static
	{
		// On Android the name "VelreLia" is resolved to a platform file such as libVelreLia.so in
		// the app's native library folder.
		System.loadLibrary("VelreLia");
	}
	/**
	 * All members are static, so an instance carries nothing and is never needed to make a call.
	 */
	public cLib()
	{
	}
	public static native int Return66();
	public static native int Return77();
	/**
	 * All six locations and the package name arrive as Java Strings; only the int result comes
	 * back.
	 */
	public static native int InitializeCPPcode(String FullPath, String DataPath, String MapPath, String TrackPath, String SystemPath, String ZipPass, String PackageName);
	public static native String mmCheck4BestMap(double P1, double P2);
	public static native String mmCheck4NewMap(double P1, double P2, boolean P3);
	public static native int wpGetDistSortArrayApproaching(int j);
	public static native int wpCheckProximityWaypoints(double ilat, double ilon);
	public static native int wpGetProximityTime(int j);
	public static native int wpGetProximity(int j);
	public static native String wpGetProximityFile(int P1);
	public static native void wpCalcWpNearest(double P1, double P2, int P3);
	public static native int wpGetDistSortArrayIndex(int P1);
	public static native double wpGetDistSortArrayBearing(int P1);
	public static native double wpGetDistSortArrayDistance(int P1);
	public static native int wpNumWaypoints();
	public static native double wpGetLat(int P1);
	public static native double wpGetLon(int P1);
	public static native int wpGetForeColor(int P1);
	public static native int wpGetBackColor(int P1);
	public static native String wpGetName(int P1);
	public static native double wpGetCurrentDistance(int P1);
	public static native void wpSetWaypointLatLon(int P1, double P2, double P3);
	public static native void wpSetWaypointName(int P1, String P2);
	public static native void wpSetWaypointDescription(int P1, String P2);
	public static native int wpGetWpNumberFromName(String P1);
	public static native int wpDeleteWaypointSet(String P1);
	public static native int wpDeleteAllWaypoints();
	public static native void wpSetWaypointProximity(int P1, int P2);
	public static native void wpSetProximityFile(int P1, String P2);
	public static native void wpSetProximityTime(int P1, int P2);
	/**
	 * The colour is widened from int to long with sign extension, so an ARGB int such as
	 * 0xFFFF0000 (-65536) arrives as -65536L, not 4294901760L.
	 */
	public static native void wpSetForeColor(int wpnum, long iColor);
	/**
	 * Same widening as wpSetForeColor: a negative ARGB int stays negative as a long.
	 */
	public static native void wpSetBackColor(int wpnum, long iColor);
	public static native String wpGetSetName(int P1);
	public static native String wpGetDescription(int P1);
	public static native void wpDeleteWaypoint(int P1);
	public static native void wpExportWaypoints(String P1);
	public static native int wpImportWpFile(String P1);
	public static native int wpNumWaypointSets();
	/**
	 * The int[] is passed by reference, so native code sees the caller's array rather than a copy
	 * made by Java.
	 */
	public static native int wpScreenWps(int[] P1, int P2, int P3, int P4, int P5, double P6, int P7, double P8, boolean P9);
	public static native int setTimeZone(String P1);
	public static native int wpLoadBinaryWaypoints();
	public static native int setExitPaint(boolean P1);
	public static native int FindMaps(double P1, double P2);
	public static native int freeFindMaps();
	public static native int LoadParameters(String P1, String P2, boolean P3);
	public static native boolean CheckIfSdExists();
	public static native boolean CheckWpFileExists(String P1, String P2, int P3, int P4);
	public static native int SdAppPath(String AppPath, String Subfolder, String Subsubfolder, String Fullpath1);
	public static native String getFindMaps(int P1);
	public static native boolean CreateMapIndexes(String path);
	public static native boolean CreateMapIndexes2(String path);
	public static native double latMap2WGS84(double P1, double P2);
	public static native double lonMap2WGS84(double P1, double P2);
	public static native double latMap2datum(double P1, double P2, int P3);
	public static native double lonMap2datum(double P1, double P2, int P3);
	public static native double latWGS842Map(double P1, double P2);
	public static native double lonWGS842Map(double P1, double P2);
	public static native double latDatum2Map(double P1, double P2, int P3);
	public static native double lonDatum2Map(double P1, double P2, int P3);
	public static native int LatLon2x(double P1, double P2);
	public static native int LatLon2y(double P1, double P2);
	/**
	 * Takes x before y, the opposite of the lat-before-lon order of the other conversion calls;
	 * UserTrackList passes Global.mapCx then Global.mapCy.
	 */
	public static native double xy2Lon(int P1, int P2);
	/**
	 * Same x-then-y argument order as xy2Lon.
	 */
	public static native double xy2Lat(int P1, int P2);
	public static native int SetLatLon(int P1);
	public static native int SetUTM(int P1);
	public static native int OnMap(int P1);
	public static native int x(int P1);
	public static native int y(int P1);	
	public static native int h(int P1);
	public static native int w(int P1);
	public static native String NameText(int P1);
	public static native String Type(int P1);
	public static native int GlyphStyle(int P1);
	/**
	 * Returns long while several other colour getters here return int, so callers mixing them must
	 * convert explicitly.
	 */
	public static native long BorderColor(int P1);
	public static native int MapNumber(int P1);
	public static native int ParFontSize(int P1);
	public static native long OriginalParBackColor(int P1);
	public static native int ParBackStyle(int P1);
	public static native long ParBackColor(int P1);
	public static native long ParForeColor(int P1);
	public static native int DrawStyle(int P1);
	public static native int ParStyle(int P1);
	public static native int ButtonStyle(int P1);		
	public static native boolean ButtonCanBeActive(int P1);
	public static native int TitleFontSize(int P1);
	public static native int TitleBackStyle(int P1);
	public static native int TitleBackColor(int P1);
	public static native long ActiveTitleBackColor(int P1);
	public static native long TitleForeColor(int P1);
	public static native String TitleText(int P1);
	public static native String Justification(int P1);
	public static native String Decimals(int P1);
	public static native String Unit1(int P1);
	public static native String Code(int P1);
	public static native String StdGlyphCode(int P1);
	public static native int parCode2Index(String code);
	public static native int gpxLoadGpxFile(String P1);
	public static native String SearchMaps(int P1, double P2, double P3);
	public static native String GetPosition(double P1, double P2, int P3, int P4);
	public static native String GetPositionZone(double P1, double P2, int P3, int P4);
	public static native String GetPositionNorthing(double P1, double P2, int P3, int P4);
	public static native String GetPositionEasting(double P1, double P2, int P3, int P4);
	public static native String GetPositionLon(double P1, double P2, int P3, int P4);
	public static native String GetPositionLat(double P1, double P2, int P3, int P4);
	public static native String GetPosition3digits(double P1, double P2);
	public static native String UTMtoDeg(int P1, int P2, double P3, double P4, int P5);
	public static native String GetPosition100m(double P1, double P2);
	public static native double GetMapVerticleAngle(int X1, int Y1, int X2, int Y2);
	public static native void testozf();	
	public static native String getSizeCode();
	public static native int GetImageWidth();
	public static native int GetImageHeight();
	public static native int trClearAllTracks();
	/**
	 * line is a Java float array handed over by reference; the int return is the only scalar
	 * result.
	 */
	public static native int trGetUserTrackPoints(boolean clear, int trunit, float line[], int dto, int did, int trcol, int uformat, double mapscale, int boxw, double numscale, boolean linepoints);
	public static native int trNumTrackPointsLoaded();	
	/**
	 * final on these array parameters only stops Java code from reassigning the reference inside a
	 * method body and puts no limit on writing their elements.
	 */
	public static native int trGetTrackTailPoints(boolean clear, int line[], double sx[], double sy[], float os[], final int saddpoints, final int snumpoints, int sa13type, int sa13range, double sforcelineto, int firstindex, double aScale, boolean wpsymhelp);	
	public static native int trLoadTrackFile(String P1);
	public static native int trGetTrackWidth(int P2);
	public static native void trSetTrackWidth(int P2, int P3);
	public static native int trGetTrackColor(int P2);
	public static native void trSetTrackColor(int P2, int color);
	/**
	 * Takes five parallel arrays, one int array and four double arrays, with the same shape as
	 * trSaveTrackTail.
	 */
	public static native int trLoadTrackTail(final int[] P1, final double[] P2, final double[] P3, final double[] P4, final double[] P5);
	public static native int trSaveTrackTail(final int[] P1, final double[] P2, final double[] P3, final double[] P4, final double[] P5);
	/**
	 * date and time cross the boundary as Strings, not as numeric timestamps.
	 */
	public static native void trLogTrack2File(double lat, double lon, double altitude, double speed, int flags, double heading, int fix, int numSats, double hdop, String fileName, String date, String time, String text);
	public static native String getMACAddr();
	public static native void SetDataFileCodepage(String Def);
	public static native boolean LoadMapTiles(int maptyp, int x, int y, int w, int h, int psize);
	/**
	 * Takes a ShortBuffer plus a pixel rectangle, scale, style, colour and size, and returns
	 * nothing.
	 */
	public static native void LoadWp3(ShortBuffer buf, int x, int y, int width, int height, double scale, int style, int color, int size);
	/**
	 * Same arguments as LoadWp3, with a ByteBuffer in place of the ShortBuffer and an extra mode,
	 * and an int return.
	 */
	public static native int getWps(ByteBuffer buf, int x, int y, int width, int height, double scale, int style, int color, int size, int mode);
	public static native void FindWps(ByteBuffer names, ByteBuffer positions, int x, int y, int width, int height);
	
	/// for natives directbuffers
		public static native ByteBuffer allocNativeBuffer(long size, int slot);
		/**
		 * Returns an int rather than a buffer, unlike allocNativeBuffer above.
		 */
		public static native int allocNativeMemoryBlock(long size);

	    /**
	     * Takes a ByteBuffer and a slot number, the same slot parameter allocNativeBuffer accepts.
	     */
	    public static native void freeNativeBuffer(ByteBuffer buf, int slot);

	    public static native double getMapScaleX() ;
	    /**
	     * The page's glyph data crosses as an IntBuffer together with a slot and page number; the
	     * boolean is the only result.
	     */
	    public static native boolean SetPageGlyphMemory(int slot, int pageno, IntBuffer zbuf);
	    public static native boolean GetPageGlyphMemory(int slot, int pageno,IntBuffer zbuf);
	    public static native double LoadWp2(int i);
	    public static native void SetLoadTile(ShortBuffer tile);
	    
	    public static native int getTrack(String fname);
	    
	    public static native int MaxPages();
	    public static native int SubPageNo(int index);
	    public static native int PageNo(int index);
	    public static native int PageHasMap(int index);
	    public static native int PageHasSatellites(int index);
	    public static native int PageHasNearestWp(int index);
	    public static native String PageName(int index);
	    public static native int FindDisplayDatumNum(String datum);
	    public static native String GetDatumString(int p);
	    public static native int GetDatumT(int p, int axis);
	    public static native int GetDatumJ(String datum);
	    public static native int GetDisplayDatum(int i);
	    public static native int DisplayUnits(int i);
	    public static native void SetDisplayDatum(int i);
	    /**
	     * Both great-circle calls take the start point's latitude and longitude before the end
	     * point's.
	     */
	    public static native double CircleBearing(double lat1, double lon1, double lat2, double lon2);
	    public static native double CircleDistanceMeters(double lat1, double lon1, double lat2, double lon2);
	    /**
	     * UTCtime is passed as a double, not as a Java date object.
	     */
	    public static native int createWaypoint( double Lat,  double Lon,  double UTCtime,  int color, String parfile);
	    
	    public static native int rtAddWp2Route( double Lat,  double Lon);
	    public static native int rtInsertRouteWp( double Lat,  double Lon);
	    public static native int rtGetLastWpRoute();
	    public static native int rtGetRouteNumWp();
	    public static native void rtDeleteRouteWaypoint( int Idx);
	    public static native void rtSaveRoute(String file);
	    public static native void rtSetWaypointName(int Idx,  String Name);
	    public static native void rtSetWaypointLatLon(int Idx,  double Lat, double Lon);
	    public static native String rtGetWpName(int Idx);
	    public static native double rtGetRouteWpLat(int Idx);
	    public static native double rtGetRouteWpLon(int Idx);
	    public static native int rtLoadRouteFile(String fname, int filetype);
	    /**
	     * The boolean flag is passed alongside the route index.
	     */
	    public static native double rtRouteDistance(int Idx, boolean CurrentLocation);
	    public static native void rtClearRoute();
	    public static native String rtGetRouteName();
	    public static native void rtSetRouteName(String P1);
	             
	    /**
	     * Takes a FloatBuffer rather than a float array and returns an int.
	     */
	    public static native int OzfGetScales(FloatBuffer mapscales);
	    public static native int TopBelowMap(int n);
	    public static native int BottomBelowMap(int n);
	    public static native int LeftRightMap(int n);
	    public static native int RightRightMap(int n);
	    
	    public static native int DesignW();
	    public static native int DesignH();
	    
	    public static native String nsGetName();
	    public static native String nsGetType();
	    public static native double nsGetLat();
	    public static native double nsGetLon();
	    public static native int nsOpenDatabase(String path);
	    public static native void nsCloseDatabase();
	    public static native void nsLoadRecord(int num);
	    
	    /**
	     * Both matching options are plain booleans passed through with the search string.
	     */
	    public static native int nsSearch(String str, boolean CaseSensitive, boolean ExactPhrase);
	    public static native void nsLoadSearchRecord(int i);
	    
	    public static native int BorderRadius(int n);
	    
	    public static native int GaugeColor(int n);           
	    public static native int GaugeBorderWidth(int n);           
	    public static native int GaugeBorderColor(int n);
	    public static native int GaugeFontSize(int n);           
	    public static native int GaugeMajorTicks(int n);           
	    public static native int GaugeMinorTicks(int n);
	    public static native int GaugeDecimals(int n);           
	    public static native int GaugePinColor(int n);           
	    public static native int GaugeNeedleColor(int n);
	    public static native int GaugeTickColor(int n);           
	    public static native int GaugeTextColor(int n);           
	    public static native String GaugeMin(int n);
	    public static native String GaugeMax(int n);
	    public static native String GaugeText(int n);
	    
	    public static native int bw(int n);
	    
	    /**
	     * The date is split into three ints, and tzoffset is a separate int.
	     */
	    public static native String getSunRise(int year, int month, int day, double lat, double lon, int tzoffset);
	    public static native String getSunSet(int year, int month, int day, double lat, double lon, int tzoffset);
	    /**
	     * Takes the same date and position arguments as getSunRise but no time-zone offset.
	     */
	    public static native double getMagVar(int year, int month, int day, double lat, double lon);
	    public static native double srtmGetElevation(double lat, double lon);
	    public static native String srtmFileName();
	    
	    public static native double getGeoidValue(double lat, double lon);
	    
	    public static native int TestECWLoad(String file);
	    public static native void CloseOZF();
}
