// search.cpp - name search (.names/.types files) and the map index (map.idx1) with the map searches.
#include "VelreLia.h"
#include <dirent.h>
#include <sys/stat.h>
#include <algorithm>
#include <cmath>
#include <cstdlib>
#include <fstream>
#include <vector>

// ---- name search: "name,type,lat,lon" lines (WGS 84); "<base>.types" holds "code,text" lines ----
struct Place {
	std::string name, type;
	double lat = 0, lon = 0;
};
static std::vector<Place> gPlaces;
static std::vector<int> gHits;
static Place gPlace; // the record loaded last

static std::string lower(std::string s)
{
	std::transform(s.begin(), s.end(), s.begin(), ::tolower);
	return s;
}

// Answers the number of places, or -1 when the file cannot be read.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_nsOpenDatabase(JNIEnv *env, jclass, jstring path)
{
	LOCK;
	std::string file = jstr(env, path), line;
	gPlaces.clear();
	gHits.clear();
	std::ifstream in(file);
	if (!in)
		return -1;
	std::vector<std::pair<std::string, std::string>> types;
	std::ifstream t(file.substr(0, file.find_last_of('.')) + ".types");
	while (std::getline(t, line)) {
		line = fromCodePage(line);
		types.emplace_back(field(line, 1), field(line, 2));
	}
	while (std::getline(in, line)) {
		line = fromCodePage(line);
		Place p;
		p.name = field(line, 1), p.type = field(line, 2);
		if (p.name.empty() || !number(field(line, 3), p.lat) || !number(field(line, 4), p.lon))
			continue;
		for (auto &ty : types)
			if (ty.first == p.type)
				p.type = ty.second;
		gPlaces.push_back(p);
	}
	return gPlaces.size();
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_nsCloseDatabase(JNIEnv *, jclass)
{
	LOCK;
	gPlaces.clear();
	gHits.clear();
	gPlace = Place();
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_nsLoadRecord(JNIEnv *, jclass, jint i)
{
	LOCK;
	gPlace = i >= 0 && i < (int)gPlaces.size() ? gPlaces[i] : Place();
}

// Finds the places whose name holds the text (fromLeft: starts with it); answers the number found.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_nsSearch(JNIEnv *env, jclass, jstring text, jboolean caseSensitive,
														jboolean fromLeft)
{
	LOCK;
	std::string s = jstr(env, text);
	if (!caseSensitive)
		s = lower(s);
	gHits.clear();
	for (size_t i = 0; i < gPlaces.size(); i++) {
		size_t p = (caseSensitive ? gPlaces[i].name : lower(gPlaces[i].name)).find(s);
		if (fromLeft ? p == 0 : p != std::string::npos)
			gHits.push_back(i);
	}
	return gHits.size();
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_nsLoadSearchRecord(JNIEnv *, jclass, jint i)
{
	LOCK;
	gPlace = i >= 0 && i < (int)gHits.size() ? gPlaces[gHits[i]] : Place();
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_nsGetName(JNIEnv *env, jclass)
{
	LOCK;
	return jret(env, gPlace.name);
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_nsGetType(JNIEnv *env, jclass)
{
	LOCK;
	return jret(env, gPlace.type);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_nsGetLat(JNIEnv *, jclass)
{
	LOCK;
	return gPlace.lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_nsGetLon(JNIEnv *, jclass)
{
	LOCK;
	return gPlace.lon;
}

// ---- map index: one "latTop,lonLeft,latBottom,lonRight,metres per pixel,path" line a map (WGS 84) ----
struct MapEntry {
	double top, left, bottom, right, mpp;
	std::string path;
	// lon is taken in [left, left + 360): the right edge of a map across 180 degrees lies past 180
	bool covers(double lat, double lon) const
	{
		return lat <= top && lat >= bottom && lon - 360 * floor((lon - left) / 360) <= right;
	}
};
static std::vector<MapEntry> gFound;

static std::string indexFile()
{
	return gAppPath + "/System Files/map.idx1";
}

static void scan(const std::string &dir, std::ofstream &out)
{
	DIR *d = opendir(dir.c_str());
	if (!d)
		return;
	while (dirent *e = readdir(d)) {
		std::string n = e->d_name, p = dir + "/" + n;
		struct stat st;
		if (n[0] == '.' || stat(p.c_str(), &st))
			continue;
		int w, h;
		double t, l, b, r;
		if (S_ISDIR(st.st_mode))
			scan(p, out);
		else if (n.size() > 4 && n.compare(n.size() - 4, 4, ".map") == 0 && readMapBounds(p, w, h, t, l, b, r))
			out << t << ',' << l << ',' << b << ',' << r << ',' << (t - b) * 111320 / h << ',' << p << '\n';
	}
	closedir(d);
}

// Indexes every .map under the folder (the lock is taken per map, not for the whole scan).
JNIEXPORT jboolean JNICALL Java_VelreLia_Main_cLib_CreateMapIndexes2(JNIEnv *env, jclass, jstring path)
{
	std::string dir = jstr(env, path), file;
	{
		LOCK;
		file = indexFile();
	}
	std::ofstream out(file + ".tmp");
	out.precision(10);
	scan(dir, out);
	out.close();
	return rename((file + ".tmp").c_str(), file.c_str()) == 0;
}

// The indexed maps that cover the WGS 84 point, least detailed first.
static std::vector<MapEntry> covering(double lat, double lon)
{
	std::vector<MapEntry> v;
	std::ifstream in(indexFile());
	std::string line;
	while (std::getline(in, line)) {
		size_t p = 0;
		for (int k = 0; k < 5 && p != std::string::npos; k++)
			p = line.find(',', p + (k > 0));
		if (p == std::string::npos)
			continue;
		MapEntry m{atof(field(line, 1).c_str()), atof(field(line, 2).c_str()), atof(field(line, 3).c_str()),
				   atof(field(line, 4).c_str()), atof(field(line, 5).c_str()), line.substr(p + 1)};
		if (m.covers(lat, lon))
			v.push_back(m);
	}
	std::stable_sort(v.begin(), v.end(), [](const MapEntry &a, const MapEntry &b) { return a.mpp > b.mpp; });
	return v;
}

// Metres per pixel of the loaded map as indexed (-1 when it is not in the index).
static double currentMpp(const std::vector<MapEntry> &v)
{
	for (auto &m : v)
		if (m.path == gMapFile)
			return m.mpp;
	return -1;
}

// Point in the loaded map's datum; answers how many indexed maps cover it.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_FindMaps(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	mapToWgs84(lat, lon);
	gFound = covering(lat, lon);
	std::reverse(gFound.begin(), gFound.end());
	return gFound.size();
}

// "<full path>,<metres per pixel>"
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_getFindMaps(JNIEnv *env, jclass, jint i)
{
	LOCK;
	if (i < 0 || i >= (int)gFound.size())
		return jret(env, "");
	return jret(env, gFound[i].path + "," + std::to_string(gFound[i].mpp));
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_freeFindMaps(JNIEnv *, jclass)
{
	LOCK;
	gFound.clear();
	return 0;
}

// Mode 5: the next more detailed map at the point than the loaded one; mode 4: the next less detailed.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_SearchMaps(JNIEnv *env, jclass, jint mode, jdouble lat, jdouble lon)
{
	LOCK;
	std::vector<MapEntry> v = covering(lat, lon);
	double cur = currentMpp(v);
	if (mode == 4)
		for (auto m = v.rbegin(); m != v.rend(); ++m)
			if (cur >= 0 && m->mpp > cur)
				return jret(env, m->path);
	if (mode == 5)
		for (auto &m : v)
			if (cur < 0 || m.mpp < cur)
				return jret(env, m.path);
	return jret(env, "");
}

// The most detailed map at the point: when the loaded map does not cover it, or (force) always;
// "" when none, or when it is the loaded map.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_mmCheck4NewMap(JNIEnv *env, jclass, jdouble lat, jdouble lon,
																jboolean force)
{
	LOCK;
	if (!force && mapContains(lat, lon))
		return jret(env, "");
	std::vector<MapEntry> v = covering(lat, lon);
	return jret(env, v.empty() || v.back().path == gMapFile ? "" : v.back().path);
}

// The most detailed map at the point when it is more detailed than the loaded one, else "".
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_mmCheck4BestMap(JNIEnv *env, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	std::vector<MapEntry> v = covering(lat, lon);
	double cur = currentMpp(v);
	return jret(env, !v.empty() && (cur < 0 || v.back().mpp < cur) ? v.back().path : "");
}
