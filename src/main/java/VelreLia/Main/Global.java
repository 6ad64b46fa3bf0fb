package VelreLia.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

/**
 * Program-wide state and helpers. Everything is static; the UI, draw, start-up, timer and loader
 * threads all share it, so flags that one thread sets and another polls are volatile.
 */
public class Global {
	// version, constants, debug
	static final float VersionNumber = 1.00f;
	static final double DEG2RAD = Math.PI / 180.0;
	static final boolean debug = false, debug25 = false;
	static String UpdateServer = "https://downloads.navmaps.example"; // update_server.dat may name another
	static boolean development = false;

	// licence and trial state: set only by Main and datum_entry from the native checks
	static final boolean Alpha = false;
	static boolean regOK = false;
	static int expired5 = 0, License_X2 = 0, License_X3 = 0;
	static int ALPHAtextExpired = 0, ALPHAtextExpiredCounter = 0, ALPHAtextExpired2 = 0;
	static int MaxPirateWaypoints = Integer.MAX_VALUE;
	static long LicenseNagStartTime = 0;
	static String DeviceID_1 = "", DeviceID_MAIN = "", DeviceID_GMAIL = "", DeviceID_SIM = "";
	static String DeviceID_SERIAL = "", DeviceID_ANDROID = "", DeviceID_MODEL = "", AndroidIDx = "";

	// start-up, life cycle and run state
	static volatile boolean StartingUp = true, Stopped = false, DrawSuspend = false;
	static volatile boolean ScreenIsPainting = false, DrawMapOnly = false, MouseMoved = false;
	static volatile boolean NewParFile = false, MenuFinish = false, MenuRefresh = false;
	static volatile int ButtonPressed = -1;
	static boolean SDfound = true, MouseDown = false, ParDrawBusy = false, MapButtonsOn = true;
	static int DrawLevel = 1, BatteryLevel = 777;
	static long lastPaintTime = 0, PaintTime = 0, ProgramStartTime = 0, MapButtonTimeout = 10000;
	static String StartMessage = "", TitleString = "";
	static float ScreenBrightness = -1f, Density = 1.0f;
	static double AspectRatio = 1.0;
	static int ScreenHeight = 0, CanvasTop = 0, sw = 0, sh = 0, PageBackgroundColor = 0xFFFFFFFF;
	static MainView MapView = null;
	static PowerManager pm = null;
	static PowerManager.WakeLock wakelockl = null;
	static final ReentrantLock ParDrawLock = new ReentrantLock(), SplashBmpLock = new ReentrantLock();
	static Bitmap SplashBmp = null;

	// paths, file names and the recent map list
	static String sdPath = "", sdAppPath = "", InternalFilePath = "", MapFilePath = "", DataFilePath = "";
	static String NameSearchFilePath = "", SysDataFilePath = "", SysMapFilePath = "", PackageFolder = "";
	static String LastMap = "", lastMapOpenFolder = "", MapFileName = "", lastMapFileName = "", NewMapFile = "";
	static String ParFilePortrait = "", ParFileLandscape = "", lastNameSearchFileName = "";
	static String lastLanguageFileName = "", lastRouteFileName = "";
	static int lastRouteNum = 0;
	static String[] mruMapList2 = new String[32];
	static {
		Arrays.fill(mruMapList2, "");
	}

	// GPS state (-777 = unknown)
	static boolean GpsActive = false, GpsStarted = false, TrackingGps = true;
	static int GpsType = 1, GpsNumSats = 0, NumPairedBluetoothDevices = 0;
	static String GpsTypeString = "Internal GPS";
	static String[] PairedBluetoothDevices = new String[100];
	static double GpsLat = 0, GpsLon = 0, GpsLat84 = 0, GpsLon84 = 0, GpsSpeedmps = 0, GpsSpeedFactor = 1.0;
	static double GpsAltitude = -777, GpsTrueHeading = -777, ClimbRate = -777, avgClimbRate = -777;
	static double lastGpsAltitude = 0, lastGpsAvgAltitude = 0;
	static float GpsAccuracy = 0;
	static long GpsTime = 0, lastGpsTime = 0, lastGpsTimeSystem = 0;

	// trip statistics
	static double Odometer1 = 0, Odometer2 = 0, Odometer3 = 0, lastLatOdometer = 0, lastLonOdometer = 0;
	static boolean Odometer1On = true, Odometer2On = true, Odometer3On = true;
	static double maxSpeed = 0, maxAltitude = -777, minAltitude = -777;
	static double Acceleration = -777, maxAcceleration = -777, minAcceleration = -777;

	// navigation target (WGS 84, -777 = none)
	static boolean IsNavigating = false;
	static double navLat84 = -777, navLon84 = -777, navLatStart84 = -777, navLonStart84 = -777;
	static String navName = "unknown";
	static int navWp = -1;

	// map, zoom and map window geometry
	static int MapLoadedType = 0, ImageWidth = 0, ImageHeight = 0, MapRotation = 0;
	static int mapCx = 0, mapCy = 0, tMapCx = 0, tMapCy = 0, startx = 0, starty = 0;
	static double[] sFactorX = new double[32];
	static {
		double[] z = { 100, 20, 10, 4, 2, 1.333333333, 1, 0.66666667, 0.5, 0.4, 0.2 };
		Arrays.fill(sFactorX, 1.0);
		System.arraycopy(z, 0, sFactorX, 0, z.length);
	}
	static int NumZoomLevels = 11, ZoomNum = 6, Zoom100 = 6;
	static int deltaX = 0, deltaY = 0, sch = 0, scv = 0;
	static double ppf = 1.0, mmScreenPosition = 0;
	static int PerspectiveStyle = 1, mvcD1 = 100, mvcD2 = 400, MapSizeFactor = 0;
	static int wMapX = 0, wMapY = 0, wMapWidth2 = 0, wMapHeight2 = 0;
	static int bMapX = 0, bMapY = 0, bMapWidth2 = 0, bMapHeight2 = 0, bMapBW = 0;
	static long MapBorderColor = 0xFF000000L;
	static int ActivePageNumber = 1, NewPageNumber = 1;
	static boolean ClickLoadMap = false;
	static long lastMoreDetailedCheckTime = 0;
	static int MoreDetailedCheckTime = 30;

	// drawing buffers, on-screen buttons and their positions
	static Bitmap MapImageBmp, ScreenBmp3, ScreenBmp4, SatEarth;
	static Bitmap bHighlightmb, bNextPage, bPrevPage, bConfig, bGpsTracking;
	static Bitmap bR1, bR2, bL1, bL2, bU1, bU2, bD1, bD2, bARW, bIRW, bSRW, bSR, bCR, bMMV, bRQ;
	static int bR1x, bR1y, bR2x, bR2y, bL1x, bL1y, bL2x, bL2y, bU1x, bU1y, bU2x, bU2y, bD1x, bD1y, bD2x, bD2y;
	static int bARWx, bARWy, bIRWx, bIRWy, bSRWx, bSRWy, bSRx, bSRy, bCRx, bCRy, bMMVx, bMMVy, bRQx, bRQy;
	static float bConfigX, bConfigY, bGpsTrackingX, bGpsTrackingY, bPrevPageX, bPrevPageY, bNextPageX, bNextPageY;
	static boolean Drawmenubar = true, DrawMapMoveControl = false, DrawRouteCreateToolbar = false;
	// GPS arrow outline, pointing up (-y), at pointer size 5
	static double[] pp1x = { 0, 12, 5, 5, -5, -5, -12 }, pp1y = { -24, 0, 0, 16, 16, 0, 0 };

	// scale bar (Scale.cfg; negative positions count from the right/bottom edge)
	static boolean scaleShow = true, scaleMoving = false;
	static int scalePosX1 = 0, scalePosY1 = -1, scalePosX1stored = 0, scalePosY1stored = -1;
	static int scaleWidth = 0, scaleHeight = 0;

	// user settings saved in VelreLia1d.cfg; defaults in settingDefaults()
	static final String[] PositionFormats = { "hddd.ddddd°", "hddd°mm.mmm'", "hddd°mm'ss.s\"", "UTM" };
	static final int mmPositionFormatNumber = PositionFormats.length;
	static boolean ButtonVibrate, AlwaysCheckMoreDetailedMap, ShowTrackTail, LogTrack2File, IndexMapsStart;
	static boolean CheckUpdates, WakeLockOn, doAltitudeGeoidFix, ShowWpNames, mmShowProjectedLine;
	static boolean navGpsLineDraw, ShowRouteWpNames, ShowRouteWpProximity, RouteCheck90, ShowWpDesc;
	static boolean DrawRangeRings, ShowWpProximity, CheckWpProximity;
	static int mmPointerColor, mmPointerSize, mmTrackTailColor, SpeedUnit, DistanceUnit, AltitudeUnit;
	static int UserTrackPointReductionFactor, HeadingUnit, mmProjectedLineWidth, mmProjectedLineColor;
	static int navGpsLineWidth, navGpsLineColor, navLineStartWidth, navLineStartColor;
	static int RouteWpColor, RouteWpSize, RouteWpTextSize, RouteLineWidth, RouteLineColor, RouteLineHighlightColor;
	static int DefaultWpColor, WpSize, WpNameSize, mmTrackTailWidth, RouteWpProximity;
	static int RangeRingsColor, RangeRingsWidth, RangeRingsNumber, RangeRingsInterval;
	static int TrackTailLogDistance, FileLogDistance, mmPositionFormat;
	static String Position_Format, DataFileCodePage;
	static {
		settingDefaults();
	}

	// state saved in VelreLia2.cfg and other small settings files
	static boolean mmCourseUp = false, NameSearchLeft = false, WpSearchLeft = false;
	static int DrawPerspective1 = 0, wpEditPosFormat = 2, lastUpdateCheck = 0;
	static double LastMapPosLat = 0, LastMapPosLon = 0;

	// language file
	static String transLanguageID = "UTF-8", transLanguageName = "English";
	static String transName1 = "", transName2 = "", transName3 = "", transVersion = "";

	// GPS simulator (development only), points 0..simNumPoints
	static int simNumPoints = 0, simPointer = 0;
	static double[] simLat = new double[1], simLon = new double[1], simHeading = new double[1];

	// display switches not saved
	static boolean ShowWaypoints = true, ShowRoutes = true, ShowUserTracks = true, navLineStartDraw = true;
	static int TrackLogFileChange = 0, mmPointerStyle = 1, mmPointerSolid = 1;

	private static ShortBuffer mapBuf;

	private static void settingDefaults() {
		ButtonVibrate = true; AlwaysCheckMoreDetailedMap = false; ShowTrackTail = true; LogTrack2File = false;
		IndexMapsStart = true; CheckUpdates = false; WakeLockOn = true; doAltitudeGeoidFix = true;
		ShowWpNames = true; mmShowProjectedLine = false; navGpsLineDraw = true; ShowRouteWpNames = true;
		ShowRouteWpProximity = false; RouteCheck90 = true; ShowWpDesc = false; DrawRangeRings = false;
		ShowWpProximity = false; CheckWpProximity = true;
		mmPointerColor = 0xFFFF0000; mmPointerSize = 5; mmTrackTailColor = 0xFFFF00FF;
		SpeedUnit = 0; DistanceUnit = 0; AltitudeUnit = 0; HeadingUnit = 0; UserTrackPointReductionFactor = 1;
		mmProjectedLineWidth = 2; mmProjectedLineColor = 0xFF000000;
		navGpsLineWidth = 3; navGpsLineColor = 0xFF0000FF; navLineStartWidth = 3; navLineStartColor = 0xFF00C000;
		RouteWpColor = 0xFF00FFFF; RouteWpSize = 6; RouteWpTextSize = 14; RouteLineWidth = 3;
		RouteLineColor = 0xFFFF0000; RouteLineHighlightColor = 0xFFFFFF00;
		DefaultWpColor = 0xFFFF0000; WpSize = 8; WpNameSize = 14; mmTrackTailWidth = 3; RouteWpProximity = 100;
		RangeRingsColor = 0xFFFF0000; RangeRingsWidth = 2; RangeRingsNumber = 3; RangeRingsInterval = 100;
		TrackTailLogDistance = 10; FileLogDistance = 10;
		mmPositionFormat = 2; Position_Format = PositionFormats[2];
		DataFileCodePage = "Windows CP1252 - West European Latin";
	}

	// Strings and numbers
	// //////////////////////////////////////////////////////////////////////////////

	/** Field n (from 1) of a comma separated line, trimmed; def if missing or empty. */
	static String CommaReadString(String s, int n, String def) {
		if (s == null || n < 1)
			return def;
		String[] f = s.split(",", -1);
		if (n > f.length || f[n - 1].trim().length() == 0)
			return def;
		return f[n - 1].trim();
	}

	static String Comma2dot(String s) {
		return s == null ? "" : s.replace(',', '.');
	}

	static String int2str(int n) {
		return String.valueOf(n);
	}

	static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static double Value(String s) {
		try {
			return Double.parseDouble(s.trim().replace(',', '.'));
		} catch (Exception e) {
			return 0;
		}
	}

	static String f2strfixed(double d, int nd) {
		return fixed("#0", d, nd);
	}

	static String f2strfixed000(double d, int nd) {
		return fixed("000", d, nd);
	}

	private static String fixed(String pattern, double d, int nd) {
		DecimalFormat f = new DecimalFormat(nd > 0 ? pattern + "." + "0000000000000000".substring(0, Math.min(nd, 16)) : pattern);
		f.setRoundingMode(RoundingMode.HALF_UP);
		return f.format(d);
	}

	// Colours and text
	// //////////////////////////////////////////////////////////////////////////////

	static int RGB(int r, int g, int b) {
		return 0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	static long RGBA(long a, long r, long g, long b) {
		return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
	}

	static int TextHeight(Paint p, String s) {
		if (s == null || s.length() == 0)
			return 0;
		Rect r = new Rect();
		p.getTextBounds(s, 0, s.length(), r);
		return r.bottom - r.top;
	}

	static int TextWidth(Paint p, String s) {
		return s == null ? 0 : (int) Math.ceil(p.measureText(s));
	}

	// Files, assets and logging
	// //////////////////////////////////////////////////////////////////////////////

	static boolean FileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	static void MakeFolder(String path) {
		try {
			new File(path).mkdirs();
		} catch (Exception e) {
		}
	}

	static boolean DeleteFile(String path) {
		try {
			return new File(path).delete();
		} catch (Exception e) {
			return false;
		}
	}

	static long getFileDate(String path) {
		return new File(path).lastModified();
	}

	static void setFileDate(String path, long date) {
		new File(path).setLastModified(date);
	}

	static String getFileNameDateTime(String prefix, String ext) {
		return prefix + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).format(new Date()) + "." + ext;
	}

	/**
	 * Copies the files of asset folder `folder` (not its sub-folders) to the same folder under
	 * sdAppPath ("VelreLia" to sdAppPath itself): a file when it is missing, or all of them after
	 * an upgrade (vn != VersionNumber).
	 */
	static void CopyAssets(String folder, float vn) {
		try {
			AssetManager am = MapView.getContext().getAssets();
			String dir = folder.equals("VelreLia") ? sdAppPath : sdAppPath + "/" + folder;
			for (String f : am.list(folder)) {
				File t = new File(dir, f);
				if (t.exists() && vn == VersionNumber)
					continue;
				try (InputStream in = am.open(folder + "/" + f)) {
					copy(in, t);
				} catch (Exception e) { // a sub-folder or unreadable asset
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a raw resource into NameSearchFilePath: type 7 is a zip whose entries (the
	 * "world cities.names" file) are unpacked, type 8 becomes "world cities.types".
	 */
	static void SaveRawResource(InputStream in, int fileType, float vn) {
		try {
			if (fileType == 7) {
				ZipInputStream z = new ZipInputStream(in);
				for (ZipEntry e; (e = z.getNextEntry()) != null;) {
					File t = new File(NameSearchFilePath, new File(e.getName()).getName());
					if (!e.isDirectory() && (!t.exists() || vn != VersionNumber))
						copy(z, t);
				}
			} else if (fileType == 8) {
				File t = new File(NameSearchFilePath, "world cities.types");
				if (!t.exists() || vn != VersionNumber)
					copy(in, t);
			}
		} catch (Exception e) {
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	// Writes the rest of `in` to file t; leaves `in` open.
	private static void copy(InputStream in, File t) throws java.io.IOException {
		t.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(t)) {
			byte[] b = new byte[16384];
			for (int n; (n = in.read(b)) > 0;)
				out.write(b, 0, n);
		}
	}

	static boolean BmpIs32Bit(String filename) {
		byte[] h = new byte[30];
		try (FileInputStream in = new FileInputStream(filename)) {
			return in.read(h) == 30 && h[0] == 'B' && h[1] == 'M' && (h[28] & 255 | (h[29] & 255) << 8) == 32;
		} catch (Exception e) {
			return false;
		}
	}

	static synchronized void WriteException(String s) {
		String dir = sdAppPath.length() > 0 ? sdAppPath + "/System Files" : InternalFilePath;
		try (FileWriter w = new FileWriter(dir + "/debug25.log", true)) {
			w.write(new Date() + " " + Thread.currentThread().getName() + " " + s + "\n");
		} catch (Exception e) {
		}
	}

	// Time
	// //////////////////////////////////////////////////////////////////////////////

	/** Days since 1899-12-30 UTC (Delphi TDateTime). */
	static double getDelphiTimeUTC() {
		return System.currentTimeMillis() / 86400000.0 + 25569.0;
	}

	/** Minutes to add to local time to get UTC (UTC+10 gives -600). */
	static int getTimeZoneBias() {
		return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	// Zoom, map geometry and perspective
	// //////////////////////////////////////////////////////////////////////////////

	static int GetZoomNumber(int zoomPercent) {
		return Map.GetZoomNumber(100.0 / zoomPercent);
	}

	/**
	 * Map image pixel to MapImageBmp pixel (which 1 = x, 2 = y): (mapCx, mapCy) lands on
	 * (deltaX, deltaY), sFactorX[ZoomNum] map pixels per buffer pixel, turned MapRotation degrees
	 * clockwise on screen.
	 */
	static int RotateXYmap2Screen(int x, int y, int which) {
		double s = sFactorX[ZoomNum], a = MapRotation * DEG2RAD;
		double dx = (x - mapCx) / s, dy = (y - mapCy) / s;
		return (int) Math.round(which == 1 ? deltaX + dx * Math.cos(a) - dy * Math.sin(a)
				: deltaY + dx * Math.sin(a) + dy * Math.cos(a));
	}

	/** View pixel (inside the map window) to map image pixel; the inverse of the above. */
	static int RotateXYscreen2Map(int x, int y, int which) {
		double s = sFactorX[ZoomNum], a = MapRotation * DEG2RAD;
		double u = x - wMapX - deltaX, v = y - wMapY - deltaY;
		return (int) Math.round(which == 1 ? mapCx + (u * Math.cos(a) + v * Math.sin(a)) * s
				: mapCy + (v * Math.cos(a) - u * Math.sin(a)) * s);
	}

	/** Ground metres per map image pixel along x at (lat, lon). */
	static double MapScaleX2(double lat, double lon) {
		return mapScale(lat, lon, 0, lon > 0 ? -1 : 1);
	}

	/** Ground metres per map image pixel along y at (lat, lon). */
	static double MapScaleY2(double lat, double lon) {
		return mapScale(lat, lon, lat > 0 ? -1 : 1, 0);
	}

	// Steps away from (lat, lon) by 0.001, 0.01 ... 10 degrees until the points are 100 pixels apart.
	private static double mapScale(double lat, double lon, int sy, int sx) {
		int x0 = cLib.LatLon2x(lat, lon), y0 = cLib.LatLon2y(lat, lon);
		double p = 0, m = 0;
		for (double d = 0.001; d < 20 && p < 100; d *= 10) {
			double la = lat + sy * d, lo = lon + sx * d;
			p = Math.hypot(cLib.LatLon2x(la, lo) - x0, cLib.LatLon2y(la, lo) - y0);
			m = cLib.CircleDistanceMeters(lat, lon, la, lo);
		}
		return p > 0 ? m / p : cLib.getMapScaleX();
	}

	/** sch, scv: map image pixel at the top left of the unrotated region shown in MapImageBmp. */
	static void CalcSchScv2(int mode) {
		boolean r = MapRotation == 90 || MapRotation == 270;
		sch = mapCx - (int) Math.round((r ? deltaY : deltaX) * sFactorX[ZoomNum]);
		scv = mapCy - (int) Math.round((r ? deltaX : deltaY) * sFactorX[ZoomNum]);
	}

	/** True while the 3-D view is in use; keeps ppf (buffer over-size) at 1.5 then, else 1. */
	static boolean DrawPerspective2() {
		ppf = DrawPerspective1 == 1 && MapLoadedType > 0 && TrackingGps ? 1.5 : 1.0;
		return ppf > 1;
	}

	/**
	 * Replaces the over-sized MapImageBmp by a dstW x dstH perspective view of it: the far (top)
	 * edge shows the whole source width, the near (bottom) edge its middle dstW pixels.
	 */
	static void RenderPerspective(int srcW, int srcH, int dstW, int dstH) {
		if (MapImageBmp == null || dstW <= 0 || dstH <= 0)
			return;
		Bitmap b = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.RGB_565);
		float x0 = (srcW - dstW) / 2f;
		Matrix m = new Matrix();
		m.setPolyToPoly(new float[] { 0, 0, srcW, 0, x0 + dstW, srcH, x0, srcH }, 0,
				new float[] { 0, 0, dstW, 0, dstW, dstH, 0, dstH }, 0, 4);
		new Canvas(b).drawBitmap(MapImageBmp, m, new Paint(Paint.FILTER_BITMAP_FLAG));
		freeBitmap(MapImageBmp);
		MapImageBmp = b;
	}

	// Map rendering (draw thread)
	// //////////////////////////////////////////////////////////////////////////////

	/** Renders the loaded map into MapImageBmp (sch, scv from CalcSchScv2 are not needed). */
	static void GetImageBmp(int sch, int scv, double scale, int drawLevel) {
		Bitmap b = MapImageBmp;
		if (b == null || b.getWidth() * b.getHeight() == 0)
			return;
		int w = b.getWidth(), h = b.getHeight();
		if (mapBuf == null || mapBuf.capacity() != w * h)
			mapBuf = ByteBuffer.allocateDirect(w * h * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		mapBuf.clear();
		// LoadWp3(buf, x, y, w, h, scale, style, color, size): buf holds w*h RGB_565 shorts
		// (native order), row by row from the top left. Buffer pixel (w/2, h/2) (integer division)
		// shows map image pixel (x, y) = (mapCx, mapCy); buffer pixel (i, j) shows map pixel
		// (x + (u*cos(a) + v*sin(a))*scale, y + (v*cos(a) - u*sin(a))*scale), u = i - w/2,
		// v = j - h/2, a = style degrees (MapRotation 0/90/180/270: map turned clockwise on
		// screen), as RotateXYmap2Screen. color: ARGB for pixels outside the image or with no
		// map. size: draw level, 1 = final quality, higher = quicker draft.
		cLib.LoadWp3(mapBuf, mapCx, mapCy, w, h, scale, MapRotation, 0xFFFFFFFF, drawLevel);
		mapBuf.rewind();
		b.copyPixelsFromBuffer(mapBuf);
	}

	/** Maps are decoded whole by the engine, so no tiles are ever left to fetch. */
	static void backgroundGetTiles() {
	}

	static void freeBitmap(Bitmap b) {
		if (b != null && !b.isRecycled())
			b.recycle();
	}

	static void RefreshScreen() {
		MainView.RefreshScreen();
	}

	static void Sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	// Messages and dialogs
	// //////////////////////////////////////////////////////////////////////////////

	/** Shows msg in the map view's message toast; safe from any thread. */
	static void MainViewMessage(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (MainView.Message != null) {
					MainView.btn.setText(msg);
					MainView.Message.show();
				}
			}
		});
	}

	static void MainViewMessageCancel() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (MainView.Message != null)
					MainView.Message.cancel();
			}
		});
	}

	/** Asks Yes/No; Yes performs the reset command `code` (ParDoCommand). */
	static void AskQuestion(final int code, String question) {
		new AlertDialog.Builder(MapView.getContext()).setMessage(question).setCancelable(false)
				.setPositiveButton(rs.rs("Yes"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						switch (code) {
						case 112: maxSpeed = 0; break;
						case 114: Gps.InitSpeedArray(); break;
						case 119: maxAltitude = -777; break;
						case 121: minAltitude = -777; break;
						case 128: maxAcceleration = -777; break;
						case 140: minAcceleration = -777; break;
						case 132: Odometer1 = 0; break;
						case 135: Odometer2 = 0; break;
						case 138: Odometer3 = 0; break;
						}
						if (code == 132 || code == 135 || code == 138)
							MainViewMessage(rs.rs(rs.OdometerReset));
						RefreshScreen();
					}
				}).setNegativeButton(rs.rs("No"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).create().show();
	}

	// Life cycle, settings, update check, simulator
	// //////////////////////////////////////////////////////////////////////////////

	/** Saves state and ends the process (also the licence "Close Application" path). */
	static void quit() {
		if (!StartingUp) {
			MySettings.SaveCurrentState();
			MySettings.SaveConfiguration();
			MySettings.SaveLastMapCfg();
			LastMapPosLat = cLib.xy2Lat(mapCx, mapCy);
			LastMapPosLon = cLib.xy2Lon(mapCx, mapCy);
			MySettings.SaveLastMapPosition();
			cLib.trSaveTrackTail(TrackUnit.trackCode, TrackUnit.trackLat, TrackUnit.trackLon, TrackUnit.trackAlt, TrackUnit.trackSpeed);
		}
		if (MapView != null)
			((Activity) MapView.getContext()).finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Gives the VelreLia1d.cfg settings, Show Scale and the GPS type their first-start values and saves them. */
	static void ResetSettings() {
		boolean wakeLock = WakeLockOn;
		settingDefaults();
		scaleShow = true;
		GpsTypeString = "Internal GPS"; // used from the next start, as cfg_gps saves it
		if (!wakeLock)
			Main.messageHandler.sendEmptyMessage(330); // wake lock back on, as cfg_general does
		cLib.SetDisplayDatum(0); // the datum of the loaded map, as at a first start
		MySettings.SaveConfiguration(); // also applies DataFileCodePage
		MySettings.SaveScaleConfig();
		MySettings.SaveGpsType();
		RefreshScreen();
	}

	/**
	 * True if UpdateServer offers a newer version than VersionNumber. The automatic check
	 * (force false) runs at most once a day.
	 */
	static boolean check4Update(boolean force) {
		int day = (int) (System.currentTimeMillis() / 86400000L);
		if (!force) {
			MySettings.LoadLastUpdateCheck();
			if (lastUpdateCheck == day)
				return false;
			lastUpdateCheck = day;
			MySettings.SaveLastUpdateCheck();
		}
		final float[] v = { 0 };
		Thread t = new Thread() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(UpdateServer + "/android/version.txt").openConnection();
					c.setConnectTimeout(3000);
					c.setReadTimeout(3000);
					try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream()))) {
						v[0] = Float.parseFloat(r.readLine().trim());
					}
				} catch (Exception e) {
				}
			}
		};
		t.start();
		try {
			t.join(5000);
		} catch (InterruptedException e) {
		}
		return v[0] > VersionNumber;
	}

	/** Loads the simulator track (PLT, WGS 84); a bare name is looked for in sdAppPath. */
	static void LoadSimTrack(String fileName) {
		String fn = fileName.indexOf('/') < 0 ? sdAppPath + "/" + fileName : fileName;
		try (BufferedReader r = new BufferedReader(new FileReader(fn))) {
			ArrayList<double[]> p = new ArrayList<double[]>();
			String s;
			for (int n = 1; (s = r.readLine()) != null; n++) {
				double la = Value(CommaReadString(s, 1, "")), lo = Value(CommaReadString(s, 2, ""));
				if (n > 6 && (la != 0 || lo != 0))
					p.add(new double[] { la, lo });
			}
			int np = p.size();
			if (np == 0)
				return;
			double[] la = new double[np + 1], lo = new double[np + 1], hd = new double[np + 1];
			for (int i = 1; i <= np; i++) {
				la[i] = p.get(i - 1)[0];
				lo[i] = p.get(i - 1)[1];
			}
			la[0] = la[1];
			lo[0] = lo[1];
			for (int i = 1; i < np; i++)
				hd[i] = cLib.CircleBearing(la[i], lo[i], la[i + 1], lo[i + 1]);
			hd[np] = hd[np > 1 ? np - 1 : 0];
			hd[0] = hd[1];
			simLat = la;
			simLon = lo;
			simHeading = hd;
			simPointer = 1;
			simNumPoints = np;
		} catch (Exception e) {
		}
	}

	static void getParFileName(int width, int height) {
		ParFilePortrait = sdAppPath + "/Portrait.pa1";
		ParFileLandscape = sdAppPath + "/Landscape.pa1";
	}

	// Coordinate text (sign carries the hemisphere; read back by parseLatLon)
	// //////////////////////////////////////////////////////////////////////////////

	static String LatLon2Deg(double v) {
		return String.format(Locale.ENGLISH, "%.6f", v);
	}

	static String LatLon2DegMin(double v) {
		long t = Math.round(Math.abs(v) * 600000); // 1/10000 minutes
		return String.format(Locale.ENGLISH, "%s%02d %07.4f", v < 0 ? "-" : "", t / 600000, t % 600000 / 10000.0);
	}

	static String LatLon2DegMinSec(double v) {
		long t = Math.round(Math.abs(v) * 360000); // 1/100 seconds
		return String.format(Locale.ENGLISH, "%s%02d %02d %05.2f", v < 0 ? "-" : "", t / 360000, t / 6000 % 60, t % 6000 / 100.0);
	}

	/** "D", "D M.m" or "D M S.s", signed by '-' or S/W at either end; -777 if unreadable. */
	static double parseLatLon(String s) {
		try {
			String t = s.trim().toUpperCase(Locale.ENGLISH);
			double sign = t.matches("^[-SW].*|.*[SW]$") ? -1 : 1;
			String[] p = t.replaceAll("^[-+NSEW]|[NSEW]$", "").trim().split("[\\s°'\":]+");
			if (p.length > 3)
				return -777;
			double v = 0;
			for (int i = p.length - 1; i >= 0; i--) {
				double x = Double.parseDouble(p[i]);
				if (x < 0 || i > 0 && x >= 60)
					return -777;
				v = v / 60 + x;
			}
			return v > 180 ? -777 : sign * v;
		} catch (Exception e) {
			return -777;
		}
	}

	/**
	 * "zone band easting northing" (e.g. "56J 500000 6970000", band N..X = north) to latitude
	 * (which 0) or longitude (which 1) on the display datum's ellipsoid; -777 if unreadable.
	 */
	static double parseUTM(String s, int which) {
		Matcher m = Pattern.compile("(\\d{1,2})[\\s,]*([C-HJ-NP-X])[\\s,]+(\\d+(?:\\.\\d*)?)[\\s,]+(\\d+(?:\\.\\d*)?)")
				.matcher(s == null ? "" : s.trim().toUpperCase(Locale.ENGLISH));
		if (!m.matches())
			return -777;
		String[] r = cLib.UTMtoDeg(Integer.parseInt(m.group(1)), m.group(2).charAt(0), Double.parseDouble(m.group(3)),
				Double.parseDouble(m.group(4)), cLib.GetDisplayDatum(1)).split(",");
		return r.length == 2 ? Double.parseDouble(r[which == 0 ? 0 : 1]) : -777;
	}
}
