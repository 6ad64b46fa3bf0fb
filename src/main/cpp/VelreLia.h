// VelreLia.h - shared header of the native engine libVelreLia.
// Every part (init, maps, waypoints, routes, tracks, parameters, search, misc) includes it.
#pragma once
#include <jni.h>
#include "VelreLia_Main_cLib.h"
#include <atomic>
#include <mutex>
#include <string>

// One recursive lock guards all engine state: natives are called from the UI, draw, start-up
// and loader threads, and some natives call others.
extern std::recursive_mutex gLock;
#define LOCK std::lock_guard<std::recursive_mutex> lockGuard(gLock)

// The four folders that SdAppPath hands over.
extern std::string gAppPath;      // <external storage>/VelreLia
extern std::string gInternalPath; // the app's internal files folder
extern std::string gMapPath;      // map folder
extern std::string gDataPath;     // data folder

// Set by setExitPaint: long loops stop early while it is true.
extern std::atomic<bool> gExitPaint;

// Java string <-> UTF-8
std::string jstr(JNIEnv *env, jstring s);
jstring jret(JNIEnv *env, const std::string &s);

// Field n (from 1, trimmed) of a comma separated line, as Global.CommaReadString numbers them;
// "" when missing. number() reads a whole field as a finite number.
std::string field(const std::string &s, int n);
bool number(const std::string &s, double &v);

// Text files are read and written in the code page set by SetDataFileCodepage.
std::string fromCodePage(const std::string &s);
std::string toCodePage(const std::string &s);
// A text field of such a file (.wpt, .rte, .rt2): to the code page with a comma as byte 209 and a line
// break as a space, and back with byte 209 as a comma.
std::string toTextField(const std::string &s);
std::string fromTextField(std::string s);

// ---- maps.cpp: the loaded map, its calibration and the datums ----
// "Map datum" is the datum of the loaded map; with no map loaded it is WGS 84.
void wgs84ToMap(double &lat, double &lon);
void mapToWgs84(double &lat, double &lon);
// The table index of a datum name (0 = unknown), and a point of a file in datum d to WGS 84
// (WGS 84 and unknown datums pass unchanged).
int findDatum(const std::string &name);
void datumToWgs84(double &lat, double &lon, int d);
// map datum <-> map pixel of the loaded map (through its projection, extrapolated outside the image)
void latLonToMapXY(double lat, double lon, double &x, double &y);
void mapXYToLatLon(double x, double y, double &lat, double &lon);
// Reads a .map calibration file whose image the engine can open: image size and the WGS 84
// corners (top-left, bottom-right).
bool readMapBounds(const std::string &mapFile, int &width, int &height, double &latTop, double &lonLeft,
				   double &latBottom, double &lonRight);
// The loaded map's .map file ("" when none) and whether a WGS 84 point falls on its image.
extern std::string gMapFile;
bool mapContains(double lat84, double lon84);
// great circle, metres / initial true bearing in [0,360)
double distanceMeters(double lat1, double lon1, double lat2, double lon2);
double bearingDegrees(double lat1, double lon1, double lat2, double lon2);

// The view that the buffer-filling natives receive (box size, map pixel at the centre, map pixels
// per screen pixel, rotation, perspective factor) and the transform of Global.RotateXYmap2Screen.
struct View {
	int w, h, mapCx, mapCy;
	double scale;
	int rotation;
	double ppf;
	bool perspective;
};
void mapToView(const View &v, double mapX, double mapY, double &x, double &y);
