// misc.cpp - sunrise and sunset, magnetic variation, SRTM elevation and geoid height.
#include "VelreLia.h"
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <algorithm>
#include <vector>

static const double D2R = M_PI / 180;

// Days since 1970-01-01 of a Gregorian date, and back.
static long daysFromCivil(long y, long m, long d)
{
	y -= m <= 2;
	long era = (y >= 0 ? y : y - 399) / 400, yoe = y - era * 400;
	long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
	return era * 146097 + yoe * 365 + yoe / 4 - yoe / 100 + doy - 719468;
}

static void civilFromDays(long z, long &y, long &m, long &d)
{
	z += 719468;
	long era = (z >= 0 ? z : z - 146096) / 146097, doe = z - era * 146097;
	long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365, doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
	long mp = (5 * doy + 2) / 153;
	d = doy - (153 * mp + 2) / 5 + 1;
	m = mp < 10 ? mp + 3 : mp - 9;
	y = yoe + era * 400 + (m <= 2);
}

// Sun declination (degrees) and equation of time (minutes) at a Julian day (NOAA formulas).
static void sunPosition(double jd, double &dec, double &eqTime)
{
	double t = (jd - 2451545) / 36525;
	double l0 = fmod(280.46646 + t * (36000.76983 + t * 0.0003032), 360) * D2R;
	double m = (357.52911 + t * (35999.05029 - 0.0001537 * t)) * D2R;
	double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
	double c = sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t)) + sin(2 * m) * (0.019993 - 0.000101 * t) +
			   sin(3 * m) * 0.000289;
	double omega = (125.04 - 1934.136 * t) * D2R;
	double lambda = l0 / D2R + c - 0.00569 - 0.00478 * sin(omega);
	double eps = 23 + (26 + (21.448 - t * (46.815 + t * (0.00059 - t * 0.001813))) / 60) / 60 + 0.00256 * cos(omega);
	dec = asin(sin(eps * D2R) * sin(lambda * D2R)) / D2R;
	double y = tan(eps * D2R / 2) * tan(eps * D2R / 2);
	eqTime = 4 / D2R *
			 (y * sin(2 * l0) - 2 * e * sin(m) + 4 * e * y * sin(m) * cos(2 * l0) - 0.5 * y * y * sin(4 * l0) -
			  1.25 * e * e * sin(2 * m));
}

// Rise (side -1) or set (side 1) of the local day with the given date. Type 0 is the sun's upper
// limb on the horizon, 1/2/3 civil, nautical and astronomical twilight. Answers
// "flag,year,month,day,hour,minute,second" in UTC; flag 1: the sun stays above that altitude all
// day, -1: it stays below.
static std::string sunEvent(int year, int month, int day, double lat, double lon, int type, int side)
{
	static const double zenith[] = {90.833, 96, 102, 108};
	double z = zenith[type >= 0 && type <= 3 ? type : 0] * D2R;
	lat = std::max(-89.999, std::min(89.999, lat));
	lon = std::isfinite(lon) ? lon - 360 * floor((lon + 180) / 360) : 0;
	long days = daysFromCivil(year, month, day);
	double t = 720 - 4 * lon; // minutes after 0h UTC
	int flag = 0;
	for (int i = 0; i < 3 && flag == 0; i++) {
		double dec, eqTime;
		sunPosition(2440587.5 + days + t / 1440, dec, eqTime);
		double c = (cos(z) - sin(lat * D2R) * sin(dec * D2R)) / (cos(lat * D2R) * cos(dec * D2R));
		if (!(c >= -1))
			flag = 1;
		else if (c > 1)
			flag = -1;
		else
			t = 720 - 4 * lon - eqTime + side * 4 * acos(c) / D2R;
	}
	if (flag)
		t = 720 - 4 * lon;
	long long s = (long long)days * 86400 + llround(t * 60);
	long long d = s >= 0 ? s / 86400 : -((-s + 86399) / 86400);
	s -= d * 86400;
	long y, m, dd;
	civilFromDays(d, y, m, dd);
	char b[64];
	snprintf(b, sizeof b, "%d,%ld,%ld,%ld,%d,%d,%d", flag, y, m, dd, (int)(s / 3600), (int)(s / 60 % 60), (int)(s % 60));
	return b;
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_getSunRise(JNIEnv *env, jclass, jint y, jint m, jint d, jdouble lat,
															 jdouble lon, jint type)
{
	LOCK;
	return jret(env, sunEvent(y, m, d, lat, lon, type, -1));
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_getSunSet(JNIEnv *env, jclass, jint y, jint m, jint d, jdouble lat,
															jdouble lon, jint type)
{
	LOCK;
	return jret(env, sunEvent(y, m, d, lat, lon, type, 1));
}

// Declination, east positive, from the host's android.hardware.GeomagneticField at 0h UTC of the
// date; -777 when the host cannot give it.
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_getMagVar(JNIEnv *env, jclass, jint y, jint m, jint d, jdouble lat,
															jdouble lon)
{
	LOCK;
	double v = -777;
	jclass c = env->FindClass("android/hardware/GeomagneticField");
	jmethodID init = c ? env->GetMethodID(c, "<init>", "(FFFJ)V") : nullptr;
	jmethodID dec = init ? env->GetMethodID(c, "getDeclination", "()F") : nullptr;
	jobject f = dec ? env->NewObject(c, init, (jfloat)lat, (jfloat)lon, 0.0f,
									 (jlong)daysFromCivil(y, m, d) * 86400000LL)
					: nullptr;
	if (f)
		v = env->CallFloatMethod(f, dec);
	if (env->ExceptionCheck()) {
		env->ExceptionClear();
		v = -777;
	}
	if (f)
		env->DeleteLocalRef(f);
	if (c)
		env->DeleteLocalRef(c);
	return v;
}

// ---- SRTM: <app folder>/SRTM/N50E014.hgt, 1201 or 3601 rows of big-endian int16, north row first
static std::string gTilePath, gTileName;
static std::vector<unsigned char> gTile;
static int gTileSize;

static std::vector<unsigned char> readFile(const std::string &path)
{
	std::vector<unsigned char> b;
	FILE *f = fopen(path.c_str(), "rb");
	if (!f)
		return b;
	fseek(f, 0, SEEK_END);
	long n = ftell(f);
	fseek(f, 0, SEEK_SET);
	if (n > 0) {
		b.resize(n);
		if (fread(b.data(), 1, n, f) != (size_t)n)
			b.clear();
	}
	fclose(f);
	return b;
}

// -9999 for a void, -9998 when no tile covers the point.
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_srtmGetElevation(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	gTileName = "";
	if (!(lat >= -90 && lat < 90 && std::isfinite(lon)))
		return -9998;
	lon -= 360 * floor((lon + 180) / 360);
	int la = (int)floor(lat), lo = (int)floor(lon);
	char name[16];
	snprintf(name, sizeof name, "%c%02d%c%03d.hgt", la < 0 ? 'S' : 'N', abs(la), lo < 0 ? 'W' : 'E', abs(lo));
	std::string path = gAppPath + "/SRTM/" + name;
	if (path != gTilePath || !gTileSize) {
		gTilePath = path;
		gTile = readFile(path);
		gTileSize = gTile.size() == 1201 * 1201 * 2 ? 1201 : gTile.size() == 3601 * 3601 * 2 ? 3601 : 0;
	}
	if (!gTileSize)
		return -9998;
	gTileName = name;
	int n = gTileSize;
	double fx = (lon - lo) * (n - 1), fy = (la + 1 - lat) * (n - 1);
	int x0 = std::min((int)fx, n - 2), y0 = std::min((int)fy, n - 2);
	double ax = fx - x0, ay = fy - y0, v = 0;
	for (int k = 0; k < 4; k++) {
		int dx = k & 1, dy = k >> 1;
		double w = (dx ? ax : 1 - ax) * (dy ? ay : 1 - ay);
		if (w == 0)
			continue;
		size_t i = ((size_t)(y0 + dy) * n + x0 + dx) * 2;
		int h = (int16_t)(gTile[i] << 8 | gTile[i + 1]);
		if (h == -32768)
			return -9999;
		v += w * h;
	}
	return v;
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_srtmFileName(JNIEnv *env, jclass)
{
	LOCK;
	return jret(env, gTileName);
}

// ---- Geoid: EGM96 15' grid egm96_15.gtx. 40-byte big-endian header (south latitude, west
// longitude, latitude step, longitude step as doubles; rows, columns as int32), then rows of
// big-endian float32 from south to north.
static std::vector<float> gGeoid;
static double gGeoidHead[4];
static int gGeoidRows, gGeoidCols;

static unsigned long long bigEndian(const unsigned char *p, int n)
{
	unsigned long long v = 0;
	for (int i = 0; i < n; i++)
		v = v << 8 | p[i];
	return v;
}

static bool loadGeoid()
{
	for (std::string path : {gAppPath + "/System Files/egm96_15.gtx", std::string("/usr/share/proj/egm96_15.gtx")}) {
		if (!gGeoid.empty())
			return true;
		std::vector<unsigned char> b = readFile(path);
		if (b.size() < 40)
			continue;
		for (int i = 0; i < 4; i++) {
			unsigned long long u = bigEndian(&b[i * 8], 8);
			memcpy(&gGeoidHead[i], &u, 8);
		}
		gGeoidRows = (int)bigEndian(&b[32], 4);
		gGeoidCols = (int)bigEndian(&b[36], 4);
		if (gGeoidRows < 2 || gGeoidCols < 2 || (b.size() - 40) / 4 / gGeoidCols < (size_t)gGeoidRows ||
			!(gGeoidHead[2] > 0 && gGeoidHead[3] > 0))
			continue;
		gGeoid.resize((size_t)gGeoidRows * gGeoidCols);
		for (size_t i = 0; i < gGeoid.size(); i++) {
			unsigned u = (unsigned)bigEndian(&b[40 + i * 4], 4);
			memcpy(&gGeoid[i], &u, 4);
		}
	}
	return !gGeoid.empty();
}

// Geoid height above the WGS 84 ellipsoid in metres, 0 when the grid is missing.
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_getGeoidValue(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	if (!loadGeoid() || !std::isfinite(lat) || !std::isfinite(lon))
		return 0;
	int rows = gGeoidRows, cols = gGeoidCols;
	bool wrap = cols * gGeoidHead[3] >= 359.99;
	double fy = std::max(0.0, std::min(rows - 1.0, (lat - gGeoidHead[0]) / gGeoidHead[2]));
	double fx = lon - gGeoidHead[1];
	fx = (wrap ? fx - 360 * floor(fx / 360) : fx) / gGeoidHead[3];
	fx = std::max(0.0, std::min(wrap ? (double)cols : cols - 1.0, fx));
	int x0 = std::min((int)fx, cols - 1), y0 = std::min((int)fy, rows - 2);
	int x1 = x0 + 1 < cols ? x0 + 1 : wrap ? 0 : x0;
	double ax = fx - x0, ay = fy - y0;
	const float *r0 = &gGeoid[(size_t)y0 * cols], *r1 = r0 + cols;
	return (1 - ay) * ((1 - ax) * r0[x0] + ax * r0[x1]) + ay * ((1 - ax) * r1[x0] + ax * r1[x1]);
}
