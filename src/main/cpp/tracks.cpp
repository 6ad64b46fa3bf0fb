// tracks.cpp - the track tail store, user tracks (.plt files) and the track log file.
// The tail lives in Java arrays (1001 slots, newest at 999); user tracks live here, numbered 1..100
// in load order. Points are kept in WGS 84.
#include "VelreLia.h"
#include <sys/stat.h>
#include <algorithm>
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <fstream>
#include <vector>

static const int TAIL = 1001, MAXTRACKS = 100, MAXPOINTS = 100000, MORE = 50000;

struct Track {
	std::vector<double> lat, lon;
	std::vector<char> brk; // 1 = the point starts a new segment
	int width = 2, color = 255;
	size_t next = 1; // where the line buffer filler goes on
};
static std::vector<Track> gTracks;
static int gPoints = 0;	   // user-track points loaded
static size_t gTailNext = 1; // where the tail filler goes on

static std::string tailFile()
{
	return gAppPath + "/Data/TrackTail.ttb";
}

// ---- track tail: TrackTail.ttb holds the five arrays one after another, 1001 slots each ----
static int tailSlots(JNIEnv *env, jintArray code, std::initializer_list<jdoubleArray> arrays)
{
	if (!code)
		return 0;
	int n = std::min(TAIL, env->GetArrayLength(code));
	for (jdoubleArray a : arrays)
		n = a ? std::min(n, env->GetArrayLength(a)) : 0;
	return n;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trLoadTrackTail(JNIEnv *env, jclass, jintArray code, jdoubleArray lat,
															  jdoubleArray lon, jdoubleArray alt, jdoubleArray speed)
{
	LOCK;
	int n = tailSlots(env, code, {lat, lon, alt, speed});
	std::vector<int> c(TAIL);
	std::vector<double> d(4 * TAIL);
	FILE *f = fopen(tailFile().c_str(), "rb");
	if (!f)
		return 0;
	bool ok = fread(c.data(), sizeof(int), TAIL, f) == TAIL && fread(d.data(), sizeof(double), 4 * TAIL, f) == 4 * TAIL;
	fclose(f);
	if (!ok || n == 0)
		return 0;
	env->SetIntArrayRegion(code, 0, n, c.data());
	int k = 0;
	for (jdoubleArray a : {lat, lon, alt, speed})
		env->SetDoubleArrayRegion(a, 0, n, d.data() + TAIL * k++);
	return 1;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trSaveTrackTail(JNIEnv *env, jclass, jintArray code, jdoubleArray lat,
															  jdoubleArray lon, jdoubleArray alt, jdoubleArray speed)
{
	LOCK;
	int n = tailSlots(env, code, {lat, lon, alt, speed});
	std::vector<int> c(TAIL);
	std::vector<double> d(4 * TAIL);
	if (n > 0) {
		env->GetIntArrayRegion(code, 0, n, c.data());
		int k = 0;
		for (jdoubleArray a : {lat, lon, alt, speed})
			env->GetDoubleArrayRegion(a, 0, n, d.data() + TAIL * k++);
	}
	FILE *f = fopen(tailFile().c_str(), "wb");
	if (!f)
		return 0;
	bool ok = fwrite(c.data(), sizeof(int), TAIL, f) == TAIL && fwrite(d.data(), sizeof(double), 4 * TAIL, f) == 4 * TAIL;
	return fclose(f) == 0 && ok;
}

// ---- line buffers: 4 floats (x1,y1,x2,y2) per segment; + 50000 when more segments follow ----
static void toView(const View &v, double lat, double lon, float &x, float &y)
{
	double mx, my, vx, vy;
	wgs84ToMap(lat, lon);
	latLonToMapXY(lat, lon, mx, my);
	mapToView(v, mx, my, vx, vy);
	x = (float)vx, y = (float)vy;
}

// Fills `out` with the segments from point `next` on; segment i joins point i-1 to point i when
// `joins(i)`. Segments wholly outside the box are left out.
template <class Joins>
static jint fillLines(JNIEnv *env, jfloatArray out, const View &v, const double *lat, const double *lon, size_t n,
					  size_t &next, Joins joins)
{
	int cap = out ? env->GetArrayLength(out) / 4 * 4 : 0;
	if (cap == 0)
		return 0;
	std::vector<float> buf(cap);
	double bw = v.perspective ? v.w * v.ppf : v.w, bh = v.perspective ? v.h * v.ppf : v.h;
	int k = 0;
	for (next = std::max<size_t>(next, 1); next < n; next++) {
		if (!joins(next))
			continue;
		if (k + 4 > cap) {
			env->SetFloatArrayRegion(out, 0, k, buf.data());
			return k + MORE;
		}
		float *s = &buf[k];
		toView(v, lat[next - 1], lon[next - 1], s[0], s[1]);
		toView(v, lat[next], lon[next], s[2], s[3]);
		if ((s[0] < 0 && s[2] < 0) || (s[1] < 0 && s[3] < 0) || (s[0] > bw && s[2] > bw) || (s[1] > bh && s[3] > bh))
			continue;
		k += 4;
	}
	if (k > 0)
		env->SetFloatArrayRegion(out, 0, k, buf.data());
	return k;
}

// Argument names in cLib.java are not what the caller passes: (restart, codes, lats, lons, out
// floats, box width, box height, mapCx, mapCy, map pixels per screen pixel, rotation, ppf, perspective).
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trGetTrackTailPoints(JNIEnv *env, jclass, jboolean clear, jintArray code,
																   jdoubleArray lat, jdoubleArray lon, jfloatArray out,
																   jint w, jint h, jint mapCx, jint mapCy, jdouble scale,
																   jint rotation, jdouble ppf, jboolean perspective)
{
	LOCK;
	if (clear)
		gTailNext = 1;
	size_t n = tailSlots(env, code, {lat, lon});
	n = std::min<size_t>(n, TAIL - 1); // slot 1000 repeats the newest point
	std::vector<int> c(n);
	std::vector<double> la(n), lo(n);
	if (n > 0) {
		env->GetIntArrayRegion(code, 0, n, c.data());
		env->GetDoubleArrayRegion(lat, 0, n, la.data());
		env->GetDoubleArrayRegion(lon, 0, n, lo.data());
	}
	auto empty = [&](size_t i) { return la[i] == 0 && lo[i] == 0; };
	View v{w, h, mapCx, mapCy, scale, rotation, ppf, (bool)perspective};
	return fillLines(env, out, v, la.data(), lo.data(), n, gTailNext,
					 [&](size_t i) { return c[i] == 0 && !empty(i) && !empty(i - 1); });
}

static Track *track(int k)
{
	return k >= 1 && k <= (int)gTracks.size() ? &gTracks[k - 1] : nullptr;
}

// (restart, track 1..100, out floats, box width, box height, mapCx, mapCy, scale, rotation, ppf, perspective)
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trGetUserTrackPoints(JNIEnv *env, jclass, jboolean clear, jint k,
																   jfloatArray out, jint w, jint h, jint mapCx,
																   jint mapCy, jdouble scale, jint rotation, jdouble ppf,
																   jboolean perspective)
{
	LOCK;
	Track *t = track(k);
	if (!t)
		return 0;
	if (clear)
		t->next = 1;
	View v{w, h, mapCx, mapCy, scale, rotation, ppf, (bool)perspective};
	return fillLines(env, out, v, t->lat.data(), t->lon.data(), t->lat.size(), t->next,
					 [&](size_t i) { return !t->brk[i]; });
}

// ---- user tracks ----
// -1: 100 tracks loaded already; 99: the 100000 points are used up (the points that fit are
// kept); -2: the file cannot be read; 0: loaded. Line 2 datum, line 5 width and colour, points
// from line 7: lat,lon,break,... Lines that are not a position are skipped.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trLoadTrackFile(JNIEnv *env, jclass, jstring path)
{
	LOCK;
	if (gTracks.size() >= MAXTRACKS)
		return -1;
	std::ifstream in(jstr(env, path));
	if (!in)
		return -2;
	Track t;
	int datum = 1, r = 0;
	std::string s;
	for (int n = 1; std::getline(in, s); n++) {
		double lat, lon, v;
		if (n == 2)
			datum = findDatum(field(s, 1));
		else if (n == 5) {
			if (number(field(s, 2), v) && v >= 1)
				t.width = (int)v;
			if (number(field(s, 3), v))
				t.color = (int)v & 0xFFFFFF;
		} else if (n >= 7 && number(field(s, 1), lat) && number(field(s, 2), lon) && fabs(lat) <= 90 &&
				   fabs(lon) <= 360) {
			if (gPoints >= MAXPOINTS) {
				r = 99;
				break;
			}
			datumToWgs84(lat, lon, datum);
			t.lat.push_back(lat), t.lon.push_back(lon);
			t.brk.push_back(atoi(field(s, 3).c_str()) == 1);
			gPoints++;
		}
	}
	gTracks.push_back(std::move(t));
	return r;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trNumTrackPointsLoaded(JNIEnv *, jclass)
{
	LOCK;
	return gPoints;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trClearAllTracks(JNIEnv *, jclass)
{
	LOCK;
	gTracks.clear();
	gPoints = 0;
	return 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trGetTrackWidth(JNIEnv *, jclass, jint k)
{
	LOCK;
	Track *t = track(k);
	return t ? t->width : 0;
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_trSetTrackWidth(JNIEnv *, jclass, jint k, jint w)
{
	LOCK;
	if (Track *t = track(k))
		t->width = w;
}

// COLORREF 0x00BBGGRR
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_trGetTrackColor(JNIEnv *, jclass, jint k)
{
	LOCK;
	Track *t = track(k);
	return t ? t->color : 0;
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_trSetTrackColor(JNIEnv *, jclass, jint k, jint color)
{
	LOCK;
	if (Track *t = track(k))
		t->color = color & 0xFFFFFF;
}

// ---- track log file ----
static std::string num(double v, int decimals) // DecimalFormat "#.###": no trailing zeros
{
	char b[64];
	snprintf(b, sizeof b, "%.*f", decimals, v);
	std::string s = b;
	if (s.find('.') != std::string::npos)
		s.erase(s.find_last_not_of('0') + 1);
	if (s.back() == '.')
		s.pop_back();
	return s == "-0" ? "0" : s;
}

static double gLogLat, gLogLon;
static std::string gLogFile; // file of the last logged point; "" before the first

// Argument names in cLib.java are not what the caller passes: (lat, lon WGS 84, speed m/s,
// altitude m, time zone bias in minutes, minimum log distance, distance unit, file change mode
// 0 single / 1 daily / 2 weekly / 3 monthly / 4 yearly, UTC time as TDateTime, "yyyy", "MM", "dd",
// week of the year "01".."53"). The log distance is in feet for distance units 1 and 3, else
// metres.
JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_trLogTrack2File(JNIEnv *env, jclass, jdouble lat, jdouble lon, jdouble,
															  jdouble altitude, jint tz, jdouble minDist, jint unit,
															  jint mode, jdouble date, jstring year, jstring month,
															  jstring day, jstring week)
{
	LOCK;
	std::string y = jstr(env, year), m = jstr(env, month), dir = gDataPath + "/TrackLogs", name = "TrackLog";
	if (mode == 1)
		name += " " + y + "-" + m + "-" + jstr(env, day) + " daily";
	else if (mode == 2)
		name += " " + y + "-" + m + " " + jstr(env, week) + " weekly";
	else if (mode == 3)
		name += " " + y + "-" + m + "- monthly";
	else if (mode == 4)
		name += " " + y + "- yearly";
	std::string file = dir + "/" + name + ".plt";
	if (file == gLogFile && distanceMeters(gLogLat, gLogLon, lat, lon) < minDist * (unit == 1 || unit == 3 ? 0.3048 : 1))
		return;
	bool first = file != gLogFile;
	mkdir(dir.c_str(), 0777);
	struct stat st;
	bool fresh = stat(file.c_str(), &st) != 0 || st.st_size == 0;
	FILE *f = fopen(file.c_str(), "ab");
	if (!f)
		return;
	if (fresh)
		fprintf(f, "VelreLia Track Point File Version 2.0\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
				   "0,2,255,VelreLia Track Log File,1,,,,%d\r\n0\r\n",
				tz);
	fprintf(f, "%s,%s,%d,%s,%s,\r\n", num(lat, 7).c_str(), num(lon, 7).c_str(), first ? 1 : 0,
			num(altitude / 0.3048, 1).c_str(), num(date, 7).c_str());
	fclose(f);
	gLogLat = lat, gLogLon = lon, gLogFile = file;
}
