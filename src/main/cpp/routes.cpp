// routes.cpp - the one loaded route (at most 500 points), .rte/.rt2 files and route distances.
// Points are kept in WGS 84 and exchanged with Java in the map datum; they are addressed 0..n-1
// and renumbered when one is deleted.
#include "VelreLia.h"
#include <cstdio>
#include <cstdlib>
#include <fstream>
#include <vector>

static const int MAXPOINTS = 500;

struct RoutePoint {
	std::string name;
	double lat, lon; // WGS 84
};
static std::vector<RoutePoint> gRoute;
static std::string gRouteName;

static bool valid(int i)
{
	return i >= 0 && i < (int)gRoute.size();
}

// A new point in the map datum, named by its place in the route.
static RoutePoint newPoint(double lat, double lon)
{
	char name[16];
	snprintf(name, sizeof name, "RP%03d", (int)gRoute.size() + 1);
	mapToWgs84(lat, lon);
	return {name, lat, lon};
}

static double leg(int i, int j)
{
	return distanceMeters(gRoute[i].lat, gRoute[i].lon, gRoute[j].lat, gRoute[j].lon);
}

// A .rte file (line 2: datum) loads its route numbered `number` (field 2 of its R line; W lines:
// 5 name, 6 lat, 7 lon); a .rt2 file (H2 line: datum; H3 line: route name; W lines: 2 name, 3 lat,
// 4 lon) loads its one route. Returns the number of points, -1 when the file cannot be read.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_rtLoadRouteFile(JNIEnv *env, jclass, jstring fname, jint number)
{
	LOCK;
	std::ifstream in(jstr(env, fname));
	if (!in)
		return -1;
	gRoute.clear();
	gRouteName = "";
	bool rte = false, take = false;
	int datum = 1;
	std::string s;
	for (int n = 1; std::getline(in, s); n++) {
		std::string id = field(s, 1);
		if (id == "H2" || n == 2)
			datum = findDatum(field(s, id == "H2" ? 2 : 1));
		if (id == "H3" && !rte)
			gRouteName = fromTextField(field(s, 2));
		if (id == "R") {
			rte = true;
			take = atoi(field(s, 2).c_str()) == number;
			if (take)
				gRouteName = fromTextField(field(s, 3));
		}
		if (id == "W" && (!rte || take) && (int)gRoute.size() < MAXPOINTS) {
			double lat = atof(field(s, rte ? 6 : 3).c_str()), lon = atof(field(s, rte ? 7 : 4).c_str());
			datumToWgs84(lat, lon, datum);
			gRoute.push_back({fromTextField(field(s, rte ? 5 : 2)), lat, lon});
		}
	}
	return gRoute.size();
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtSaveRoute(JNIEnv *env, jclass, jstring file)
{
	LOCK;
	FILE *f = fopen(jstr(env, file).c_str(), "wb");
	if (!f)
		return;
	fprintf(f, "H1,VelreLia CE Route2 File Version 1.0\r\nH2,WGS 84\r\nH3,%s,,0\r\n", toTextField(gRouteName).c_str());
	for (auto &p : gRoute)
		fprintf(f, "W,%s,%.8f,%.8f,0\r\n", toTextField(p.name).c_str(), p.lat, p.lon);
	fclose(f);
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtClearRoute(JNIEnv *, jclass)
{
	LOCK;
	gRoute.clear();
	gRouteName = "";
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_rtGetRouteName(JNIEnv *env, jclass)
{
	LOCK;
	return jret(env, gRouteName);
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtSetRouteName(JNIEnv *env, jclass, jstring name)
{
	LOCK;
	gRouteName = jstr(env, name);
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_rtGetRouteNumWp(JNIEnv *, jclass)
{
	LOCK;
	return gRoute.size();
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_rtGetLastWpRoute(JNIEnv *, jclass)
{
	LOCK;
	return (int)gRoute.size() - 1;
}

// Appends a point (map datum); its index, or -1 when the route is full.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_rtAddWp2Route(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	if ((int)gRoute.size() >= MAXPOINTS)
		return -1;
	gRoute.push_back(newPoint(lat, lon));
	return gRoute.size() - 1;
}

// Inserts a point (map datum) into the leg where it adds the least length (appends to a route of
// fewer than two points); its index, or -1 when the route is full.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_rtInsertRouteWp(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	if ((int)gRoute.size() >= MAXPOINTS)
		return -1;
	RoutePoint p = newPoint(lat, lon);
	int at = gRoute.size();
	double best = 0;
	for (int i = 0; i + 1 < (int)gRoute.size(); i++) {
		double d = distanceMeters(gRoute[i].lat, gRoute[i].lon, p.lat, p.lon) +
				   distanceMeters(p.lat, p.lon, gRoute[i + 1].lat, gRoute[i + 1].lon) - leg(i, i + 1);
		if (i == 0 || d < best)
			best = d, at = i + 1;
	}
	gRoute.insert(gRoute.begin() + at, p);
	return at;
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtDeleteRouteWaypoint(JNIEnv *, jclass, jint i)
{
	LOCK;
	if (valid(i))
		gRoute.erase(gRoute.begin() + i);
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_rtGetWpName(JNIEnv *env, jclass, jint i)
{
	LOCK;
	return jret(env, valid(i) ? gRoute[i].name : "");
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtSetWaypointName(JNIEnv *env, jclass, jint i, jstring name)
{
	LOCK;
	if (valid(i))
		gRoute[i].name = jstr(env, name);
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_rtSetWaypointLatLon(JNIEnv *, jclass, jint i, jdouble lat, jdouble lon)
{
	LOCK;
	if (!valid(i))
		return;
	mapToWgs84(lat, lon);
	gRoute[i].lat = lat, gRoute[i].lon = lon;
}

// Position of a point in the map datum; 0 for an invalid index.
static void mapPosition(int i, double &lat, double &lon)
{
	lat = lon = 0;
	if (!valid(i))
		return;
	lat = gRoute[i].lat, lon = gRoute[i].lon;
	wgs84ToMap(lat, lon);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_rtGetRouteWpLat(JNIEnv *, jclass, jint i)
{
	LOCK;
	double lat, lon;
	mapPosition(i, lat, lon);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_rtGetRouteWpLon(JNIEnv *, jclass, jint i)
{
	LOCK;
	double lat, lon;
	mapPosition(i, lat, lon);
	return lon;
}

// Metres along the route from point i to its end: to the last point, or to the first when the
// route is navigated reversed (the second parameter).
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_rtRouteDistance(JNIEnv *, jclass, jint i, jboolean reversed)
{
	LOCK;
	double d = 0;
	if (valid(i))
		for (int j = i, step = reversed ? -1 : 1; valid(j + step); j += step)
			d += leg(j, j + step);
	return d;
}
