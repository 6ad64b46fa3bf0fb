// waypoints.cpp - the waypoint store, waypoint sets, .wpt import and export, the on-screen and
// nearest lists and the proximity alarm.
// A waypoint keeps its index (0..99999) for life; a free slot has an empty name. Positions are held
// in WGS 84 and handed in and out in the map datum. The store is a .wpt file written after every
// change and read again at start: <app folder>/Data/Waypoints/Waypoint Store.wpt.
#include "VelreLia.h"
#include <algorithm>
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <ctime>
#include <fstream>
#include <vector>

static const int MAXWP = 10000, MAXINDEX = 100000;
static const char *DEFAULTSET = "Default"; // the set of waypoints made on the device

struct Wp {
	std::string name, desc, set, proxFile;
	double lat = 0, lon = 0, alt = -777, time = 0; // WGS 84; feet (-777 = none); Delphi TDateTime
	int fore = 0, back = 0, prox = 0, proxTime = 0; // ARGB colours; proximity metres; sound loops
	double lastDist = -1;                           // for the approaching flag of the nearest panel
	int approaching = 0;
	bool inside = false; // the last fix was inside the proximity circle
};
static std::vector<Wp> gWp;
struct Near {
	int i;
	double d, b;
};
static std::vector<Near> gNear; // the last wpCalcWpNearest, nearest first

static Wp *wp(int i)
{
	return i >= 0 && i < (int)gWp.size() && !gWp[i].name.empty() ? &gWp[i] : nullptr;
}

static int count()
{
	return std::count_if(gWp.begin(), gWp.end(), [](const Wp &w) { return !w.name.empty(); });
}

static bool nameUsed(const std::string &s)
{
	return std::any_of(gWp.begin(), gWp.end(), [&](const Wp &w) { return w.name == s; });
}

static std::string defaultName()
{
	char b[16];
	for (int n = count() + 1;; n++)
		if (snprintf(b, sizeof b, "WP%03d", n), !nameUsed(b))
			return b;
}

// A free index: after the last one, or the first free slot once the last index is taken.
static int freeIndex()
{
	if (count() >= MAXWP)
		return -1;
	if (gWp.size() < (size_t)MAXINDEX) {
		gWp.emplace_back();
		return gWp.size() - 1;
	}
	for (size_t i = 0; i < gWp.size(); i++)
		if (gWp[i].name.empty())
			return i;
	return -1;
}

static int swapRB(int c) // ARGB <-> COLORREF (0x00BBGGRR)
{
	return (c & 0xFF00) | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
}

// ---- .wpt files ----
static double numberOr(const std::string &s, double def)
{
	double v;
	return number(s, v) ? v : def;
}

static bool writeWpt(const std::string &path)
{
	FILE *f = fopen(path.c_str(), "wb");
	if (!f)
		return false;
	fputs("VelreLia Waypoint File Version 1.1\r\nWGS 84\r\nReserved 2\r\nReserved 3\r\n", f);
	for (size_t i = 0; i < gWp.size(); i++) {
		const Wp &w = gWp[i];
		if (!w.name.empty())
			fprintf(f, "%d,%s,%.7f,%.7f,%.7f,0,1,3,%d,%d,%s,0,0,%d,%.1f,0,0,0,0,%d,0,,%s,,%s\r\n", (int)i,
					toTextField(w.name).c_str(), w.lat, w.lon, w.time, swapRB(w.fore) & 0xFFFFFF,
					swapRB(w.back) & 0xFFFFFF, toTextField(w.desc).c_str(), w.prox, w.alt, w.proxTime,
					toTextField(w.proxFile).c_str(), toTextField(w.set).c_str());
	}
	return fclose(f) == 0;
}

static std::string storePath()
{
	return gAppPath + "/Data/Waypoints/Waypoint Store.wpt";
}

static void save()
{
	std::string path = storePath();
	if (writeWpt(path + ".new"))
		rename((path + ".new").c_str(), path.c_str());
}

// Reads a .wpt file into the store: the store itself keeps its indices and sets, any other file
// becomes the set `set`. Lines without a position are skipped. -1: no file; 99: store full.
static int readWpt(const std::string &path, const char *set)
{
	std::ifstream in(path, std::ios::binary);
	if (!in)
		return -1;
	std::string line, datum;
	for (int n = 1; n <= 4 && std::getline(in, line); n++)
		if (n == 2)
			datum = field(line, 1);
	int d = findDatum(fromCodePage(datum));
	while (std::getline(in, line)) {
		Wp w;
		if (!number(field(line, 3), w.lat) || !number(field(line, 4), w.lon) || fabs(w.lat) > 90 || fabs(w.lon) > 360)
			continue;
		datumToWgs84(w.lat, w.lon, d);
		w.name = fromTextField(field(line, 2));
		w.time = numberOr(field(line, 5), 0);
		w.fore = 0xFF000000 | swapRB((int)numberOr(field(line, 9), 0));
		w.back = 0xFF000000 | swapRB((int)numberOr(field(line, 10), 0xFFFFFF));
		w.desc = fromTextField(field(line, 11));
		w.prox = (int)numberOr(field(line, 14), 0);
		w.alt = numberOr(field(line, 15), -777);
		w.proxTime = (int)numberOr(field(line, 20), 0);
		w.proxFile = fromTextField(field(line, 23));
		w.set = set ? set : fromTextField(field(line, 25));
		if (w.set.empty())
			w.set = DEFAULTSET;
		if (w.name.empty())
			w.name = defaultName();
		int i = (int)numberOr(field(line, 1), -1);
		if (set || i < 0 || i >= MAXINDEX || wp(i)) {
			if ((i = freeIndex()) < 0)
				return 99;
		} else if (count() >= MAXWP)
			return 99;
		if (i >= (int)gWp.size())
			gWp.resize(i + 1);
		gWp[i] = w;
	}
	return 0;
}

// ---- load, count, get ----
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpLoadBinaryWaypoints(JNIEnv *, jclass)
{
	LOCK;
	gWp.clear();
	gNear.clear();
	readWpt(storePath(), nullptr);
	return count();
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpNumWaypoints(JNIEnv *, jclass)
{
	LOCK;
	return count();
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_wpGetName(JNIEnv *env, jclass, jint i)
{
	LOCK;
	return jret(env, wp(i) ? wp(i)->name : "");
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_wpGetDescription(JNIEnv *env, jclass, jint i)
{
	LOCK;
	return jret(env, wp(i) ? wp(i)->desc : "");
}

static void mapPosition(int i, double &lat, double &lon)
{
	lat = lon = 0;
	if (Wp *w = wp(i))
		lat = w->lat, lon = w->lon, wgs84ToMap(lat, lon);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_wpGetLat(JNIEnv *, jclass, jint i)
{
	LOCK;
	double lat, lon;
	mapPosition(i, lat, lon);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_wpGetLon(JNIEnv *, jclass, jint i)
{
	LOCK;
	double lat, lon;
	mapPosition(i, lat, lon);
	return lon;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetForeColor(JNIEnv *, jclass, jint i)
{
	LOCK;
	return wp(i) ? wp(i)->fore : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetBackColor(JNIEnv *, jclass, jint i)
{
	LOCK;
	return wp(i) ? wp(i)->back : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetProximity(JNIEnv *, jclass, jint i)
{
	LOCK;
	return wp(i) ? wp(i)->prox : 0;
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_wpGetProximityFile(JNIEnv *env, jclass, jint i)
{
	LOCK;
	return jret(env, wp(i) ? wp(i)->proxFile : "");
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetProximityTime(JNIEnv *, jclass, jint i)
{
	LOCK;
	return wp(i) ? wp(i)->proxTime : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetWpNumberFromName(JNIEnv *env, jclass, jstring name)
{
	LOCK;
	std::string s = jstr(env, name);
	for (size_t i = 0; i < gWp.size(); i++)
		if (!s.empty() && gWp[i].name == s)
			return i;
	return -1;
}

// ---- create, change, delete ----
// (lat, lon) map datum, alt feet (-777 = none), colour ARGB, set: the set's name ("" = the default
// set). Answers the new index, or -1 when the store is full.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_createWaypoint(JNIEnv *env, jclass, jdouble lat, jdouble lon,
															 jdouble alt, jint color, jstring set)
{
	LOCK;
	int i = freeIndex();
	if (i < 0)
		return -1;
	Wp &w = gWp[i];
	w = Wp();
	w.name = defaultName();
	w.set = jstr(env, set);
	if (w.set.empty())
		w.set = DEFAULTSET;
	mapToWgs84(lat, lon);
	w.lat = lat, w.lon = lon, w.alt = alt;
	w.time = time(nullptr) / 86400.0 + 25569;
	w.back = color, w.fore = 0xFF000000;
	save();
	return i;
}

// Runs `change` on waypoint i if it exists, then writes the store.
template <class F> static void change(int i, F f)
{
	if (Wp *w = wp(i)) {
		f(*w);
		save();
	}
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetWaypointName(JNIEnv *env, jclass, jint i, jstring s)
{
	LOCK;
	std::string name = jstr(env, s);
	change(i, [&](Wp &w) { w.name = name.empty() ? w.name : name; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetWaypointDescription(JNIEnv *env, jclass, jint i, jstring s)
{
	LOCK;
	std::string desc = jstr(env, s);
	change(i, [&](Wp &w) { w.desc = desc; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetWaypointLatLon(JNIEnv *, jclass, jint i, jdouble lat, jdouble lon)
{
	LOCK;
	change(i, [&](Wp &w) { mapToWgs84(lat, lon), w.lat = lat, w.lon = lon; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetWaypointProximity(JNIEnv *, jclass, jint i, jint m)
{
	LOCK;
	change(i, [&](Wp &w) { w.prox = std::max(0, m); });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetProximityFile(JNIEnv *env, jclass, jint i, jstring s)
{
	LOCK;
	std::string file = jstr(env, s);
	change(i, [&](Wp &w) { w.proxFile = file; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetProximityTime(JNIEnv *, jclass, jint i, jint loops)
{
	LOCK;
	change(i, [&](Wp &w) { w.proxTime = loops; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetForeColor(JNIEnv *, jclass, jint i, jlong c)
{
	LOCK;
	change(i, [&](Wp &w) { w.fore = (int)c; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpSetBackColor(JNIEnv *, jclass, jint i, jlong c)
{
	LOCK;
	change(i, [&](Wp &w) { w.back = (int)c; });
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpDeleteWaypoint(JNIEnv *, jclass, jint i)
{
	LOCK;
	change(i, [&](Wp &w) { w = Wp(); });
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpDeleteAllWaypoints(JNIEnv *, jclass)
{
	LOCK;
	gWp.clear();
	gNear.clear();
	save();
	return 0;
}

// ---- sets: the sets of the live waypoints, in index order ----
static std::vector<std::string> sets()
{
	std::vector<std::string> r;
	for (const Wp &w : gWp)
		if (!w.name.empty() && std::find(r.begin(), r.end(), w.set) == r.end())
			r.push_back(w.set);
	return r;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpNumWaypointSets(JNIEnv *, jclass)
{
	LOCK;
	return sets().size();
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_wpGetSetName(JNIEnv *env, jclass, jint i)
{
	LOCK;
	std::vector<std::string> s = sets();
	return jret(env, i >= 0 && i < (int)s.size() ? s[i] : "");
}

// 1 when waypoints of the set were deleted, else 0.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpDeleteWaypointSet(JNIEnv *env, jclass, jstring name)
{
	LOCK;
	std::string s = jstr(env, name);
	int n = 0;
	for (Wp &w : gWp)
		if (!w.name.empty() && w.set == s)
			w = Wp(), n++;
	if (n)
		save();
	return n ? 1 : 0;
}

// ---- files ----
// 0: loaded (as the set named after the file); 99: the store filled up; -1: no such file.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpImportWpFile(JNIEnv *env, jclass, jstring path)
{
	LOCK;
	std::string p = jstr(env, path);
	int r = readWpt(p, p.substr(p.find_last_of('/') + 1).c_str());
	save();
	return r;
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpExportWaypoints(JNIEnv *env, jclass, jstring path)
{
	LOCK;
	writeWpt(jstr(env, path));
}

// ---- drawing and the nearest list ----
// Fills buf with the indices of the waypoints inside the w x h box (x ppf with perspective) of the
// view; answers how many.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpScreenWps(JNIEnv *env, jclass, jintArray buf, jint w, jint h,
														  jint mapCx, jint mapCy, jdouble scale, jint rotation,
														  jdouble ppf, jboolean perspective)
{
	LOCK;
	View v{w, h, mapCx, mapCy, scale, rotation, ppf, (bool)perspective};
	double f = perspective ? ppf : 1;
	std::vector<jint> r;
	size_t cap = buf ? env->GetArrayLength(buf) : 0;
	for (size_t i = 0; i < gWp.size() && r.size() < cap; i++) {
		double lat, lon, mx, my, x, y;
		if (gWp[i].name.empty())
			continue;
		mapPosition(i, lat, lon);
		latLonToMapXY(lat, lon, mx, my);
		mapToView(v, mx, my, x, y);
		if (x >= 0 && x < w * f && y >= 0 && y < h * f)
			r.push_back(i);
	}
	if (!r.empty())
		env->SetIntArrayRegion(buf, 0, r.size(), r.data());
	return r.size();
}

// Distance and bearing from (lat, lon) (map datum) to every waypoint, nearest first. Mode 1 (the
// nearest-waypoints box) also marks the waypoints that came nearer since its last refresh.
JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_wpCalcWpNearest(JNIEnv *, jclass, jdouble lat, jdouble lon, jint mode)
{
	LOCK;
	mapToWgs84(lat, lon);
	gNear.clear();
	for (size_t i = 0; i < gWp.size(); i++) {
		Wp &w = gWp[i];
		if (w.name.empty())
			continue;
		double d = distanceMeters(lat, lon, w.lat, w.lon);
		if (mode == 1 && w.lastDist >= 0 && d != w.lastDist)
			w.approaching = d < w.lastDist;
		if (mode == 1)
			w.lastDist = d;
		gNear.push_back({(int)i, d, bearingDegrees(lat, lon, w.lat, w.lon)});
	}
	std::stable_sort(gNear.begin(), gNear.end(), [](const Near &a, const Near &b) { return a.d < b.d; });
}

static const Near *rank(int r)
{
	return r >= 0 && r < (int)gNear.size() ? &gNear[r] : nullptr;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetDistSortArrayIndex(JNIEnv *, jclass, jint r)
{
	LOCK;
	return rank(r) ? rank(r)->i : -1;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_wpGetDistSortArrayDistance(JNIEnv *, jclass, jint r)
{
	LOCK;
	return rank(r) ? rank(r)->d : 0;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_wpGetDistSortArrayBearing(JNIEnv *, jclass, jint r)
{
	LOCK;
	return rank(r) ? rank(r)->b : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpGetDistSortArrayApproaching(JNIEnv *, jclass, jint r)
{
	LOCK;
	return rank(r) && wp(rank(r)->i) ? wp(rank(r)->i)->approaching : 0;
}

// ---- proximity alarm ----
// The index of a waypoint whose proximity circle the fix (WGS 84) has just entered, else -1. A
// waypoint is answered once per entry; leaving the circle re-arms it.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_wpCheckProximityWaypoints(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	int entered = -1;
	for (size_t i = 0; i < gWp.size(); i++) {
		Wp &w = gWp[i];
		bool in = !w.name.empty() && w.prox > 0 && distanceMeters(lat, lon, w.lat, w.lon) <= w.prox;
		if (!in)
			w.inside = false;
		else if (!w.inside && entered < 0)
			w.inside = true, entered = i;
	}
	return entered;
}
