// maps.cpp - the loaded map (.map calibration, image), datums, position text and the map drawing.
// With no map loaded the map datum is WGS 84 and map pixels are a 3600 x 1800 grid of the world.
#include "VelreLia.h"
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <strings.h>
#include <algorithm>
#include <fstream>
#include <gdal/gdal.h>
#include <stb/stb_image.h>
#include <vector>

static const double D2R = M_PI / 180;

// ---- datums: ellipsoid and three-parameter shift to WGS 84 (Molodensky) ----
struct Datum {
	const char *name;
	double a, invf, dx, dy, dz;
};
static const Datum gDatums[] = {
	{"WGS 84", 6378137, 298.257223563, 0, 0, 0},
	{"WGS 72", 6378135, 298.26, 0, 0, 4.5},
	{"NAD83", 6378137, 298.257222101, 0, 0, 0},
	{"NAD27 CONUS", 6378206.4, 294.9786982, -8, 160, 176},
	{"NAD27 Canada", 6378206.4, 294.9786982, -10, 158, 187},
	{"NAD27 Alaska", 6378206.4, 294.9786982, -5, 135, 172},
	{"Old Hawaiian", 6378206.4, 294.9786982, 61, -285, -181},
	{"Puerto Rico", 6378206.4, 294.9786982, 11, 72, -101},
	{"South American 1969", 6378160, 298.25, -57, 1, -41},
	{"European 1950", 6378388, 297, -87, -98, -121},
	{"European 1979", 6378388, 297, -86, -98, -119},
	{"Ord Srvy Grt Britn", 6377563.396, 299.3249646, 375, -111, 431},
	{"Ireland 1965", 6377340.189, 299.3249646, 506, -122, 611},
	{"Potsdam Rauenberg DHDN", 6377397.155, 299.1528128, 606, 23, 413},
	{"CH-1903", 6377397.155, 299.1528128, 674, 15, 405},
	{"Rijksdriehoeksmeting", 6377397.155, 299.1528128, 593, 26, 478},
	{"Pulkovo 1942 (1)", 6378245, 298.3, 28, -130, -95},
	{"Arc 1950", 6378249.145, 293.465, -143, -90, -294},
	{"Cape", 6378249.145, 293.465, -136, -108, -292},
	{"Tokyo", 6377397.155, 299.1528128, -148, 507, 685},
	{"Hong Kong 1963", 6378388, 297, -156, -271, -189},
	{"Indian Bangladesh", 6377276.345, 300.8017, 282, 726, 254},
	{"Kertau 1948", 6377304.063, 300.8017, -11, 851, 5},
	{"Australian Geod 1966", 6378160, 298.25, -133, -48, 148},
	{"Australian Geod 1984", 6378160, 298.25, -134, -48, 149},
	{"Australian Geocentric 1994 (GDA94)", 6378137, 298.257222101, 0, 0, 0},
	{"Geodetic Datum '49", 6378388, 297, 84, -22, 209},
	{"NZGD2000", 6378137, 298.257222101, 0, 0, 0},
};
static const int NDATUMS = sizeof gDatums / sizeof gDatums[0]; // table index 1..NDATUMS = gDatums[i-1]

static const Datum &datum(int i)
{
	return gDatums[i >= 1 && i <= NDATUMS ? i - 1 : 0];
}

// Molodensky shift of (lat, lon) at height 0 from datum d to WGS 84 (toWgs) or back.
static void molodensky(double &lat, double &lon, int d, bool toWgs)
{
	const Datum &D = datum(d), &W = gDatums[0];
	if (D.dx == 0 && D.dy == 0 && D.dz == 0 && D.a == W.a && D.invf == W.invf)
		return;
	double s = toWgs ? 1 : -1;
	double a = toWgs ? D.a : W.a, f = 1 / (toWgs ? D.invf : W.invf);
	double da = s * (W.a - D.a), df = s * (1 / W.invf - 1 / D.invf);
	double dx = s * D.dx, dy = s * D.dy, dz = s * D.dz;
	double p = lat * D2R, l = lon * D2R, sp = sin(p), cp = cos(p), sl = sin(l), cl = cos(l);
	double e2 = f * (2 - f), w = 1 - e2 * sp * sp;
	double rn = a / sqrt(w), rm = a * (1 - e2) / (w * sqrt(w)), b = a * (1 - f);
	double dp = (-dx * sp * cl - dy * sp * sl + dz * cp + da * rn * e2 * sp * cp / a +
				 df * (rm * a / b + rn * b / a) * sp * cp) / rm;
	double dl = (-dx * sl + dy * cl) / (rn * cp);
	lat += dp / D2R;
	if (fabs(cp) > 1e-12)
		lon += dl / D2R;
}

// ---- the projection of a .map; its calibration is fitted in the projection's coordinates ----
enum { LATLON, MERCATOR, TM, UTM };
struct Proj {
	int kind = LATLON;
	double lat0 = 0, lon0 = 0, k0 = 1, fe = 0, fn = 0; // origin, scale factor, false easting and northing
	bool across = false; // a map across 180 degrees: west longitudes are taken past 180
};
// map datum lat/lon <-> the projection's x (easting, or longitude) and y (northing, or latitude)
static void project(const Proj &P, const Datum &D, double lat, double lon, double &x, double &y);
static void unproject(const Proj &P, const Datum &D, double x, double y, double &lat, double &lon);

static Proj utmProj(int zone, bool south)
{
	return {UTM, 0, zone * 6 - 183.0, 0.9996, 500000, south ? 1e7 : 0};
}

// ---- the loaded map ----
struct Image {
	int w = 0, h = 0;
	std::vector<unsigned short> px; // RGB_565, row by row
};
struct Calib {
	int w = 0, h = 0, datum = 1;
	// the projection's x (lon) and y (lat) at a map pixel; no map: 3600 x 1800 world
	double lon0 = -180, lonX = 0.1, lonY = 0, lat0 = 90, latX = 0, latY = -0.1;
	double mpp = 0;
	std::string image;
	Proj proj;
};
static Calib gCal;   // calibration of the loaded map
static int gType = 0; // what getTrack answered
static Image gImage;  // changed and read only under the lock, so a render never sees it freed
static std::vector<float> gZooms; // the stored zoom levels of an OZF image in per cent, 100 first
static int gDisplayDatum = 0; // setting: 0 = datum of the loaded map, else a table index

void wgs84ToMap(double &lat, double &lon)
{
	LOCK;
	if (gType > 0)
		molodensky(lat, lon, gCal.datum, false);
}

void mapToWgs84(double &lat, double &lon)
{
	LOCK;
	if (gType > 0)
		molodensky(lat, lon, gCal.datum, true);
}

static void calToLatLon(const Calib &c, double x, double y, double &lat, double &lon)
{
	unproject(c.proj, datum(c.datum), c.lon0 + c.lonX * x + c.lonY * y, c.lat0 + c.latX * x + c.latY * y, lat, lon);
}

static void calToXY(const Calib &c, double lat, double lon, double &x, double &y)
{
	double det = c.lonX * c.latY - c.lonY * c.latX, u, v;
	project(c.proj, datum(c.datum), lat, lon, u, v);
	u -= c.lon0, v -= c.lat0;
	x = det ? (u * c.latY - v * c.lonY) / det : 0;
	y = det ? (v * c.lonX - u * c.latX) / det : 0;
}

void latLonToMapXY(double lat, double lon, double &x, double &y)
{
	LOCK;
	calToXY(gType > 0 ? gCal : Calib(), lat, lon, x, y);
}

void mapXYToLatLon(double x, double y, double &lat, double &lon)
{
	LOCK;
	calToLatLon(gType > 0 ? gCal : Calib(), x, y, lat, lon);
	if (fabs(lon) > 180)
		lon -= 360 * floor((lon + 180) / 360);
}

int findDatum(const std::string &name)
{
	for (int i = 1; i <= NDATUMS; i++)
		if (!strcasecmp(name.c_str(), gDatums[i - 1].name))
			return i;
	return 0;
}

// Reads a .map file: image name (line 3), datum (line 5), projection, calibration points, IWH, MM1B.
// MMPXY/MMPLL corners (MMPLL in WGS 84) win over the PointNN lines (map datum; lat/lon, or else
// grid: zone, easting, northing, hemisphere in fields 14-17).
static bool readCalib(const std::string &file, Calib &c, bool across = false)
{
	std::ifstream in(file);
	if (!in)
		return false;
	c = Calib();
	std::vector<double> px, py, plat, plon, mx, my, mlat, mlon;
	std::vector<bool> grid; // a PointNN line in grid coordinates: plon, plat hold easting, northing
	int zone = 0;
	bool south = false;
	std::string s;
	for (int n = 1; std::getline(in, s); n++) {
		std::string k = field(s, 1);
		if (n == 3) // the whole line: an image name may hold commas
			c.image = fromCodePage(s.substr(0, s.find_last_not_of(" \t\r\n") + 1));
		else if (n == 5)
			c.datum = std::max(1, findDatum(k));
		else if (k == "Map Projection") {
			std::string m = field(s, 2);
			c.proj.kind = m == "Mercator" ? MERCATOR : m == "Transverse Mercator" ? TM
					   : m == "(UTM) Universal Transverse Mercator" ? UTM : LATLON;
		} else if (k == "Projection Setup") {
			double *v[] = {&c.proj.lat0, &c.proj.lon0, &c.proj.k0, &c.proj.fe, &c.proj.fn}, d;
			for (int i = 0; i < 5; i++)
				if (number(field(s, i + 2), d))
					*v[i] = d;
		} else if (!k.compare(0, 5, "Point") && field(s, 2) == "xy" && field(s, 3).size() &&
				   (field(s, 7).size() || (c.proj.kind != LATLON && field(s, 15).size() && field(s, 16).size()))) {
			px.push_back(atof(field(s, 3).c_str())), py.push_back(atof(field(s, 4).c_str()));
			grid.push_back(field(s, 7).empty());
			if (grid.back()) {
				plon.push_back(atof(field(s, 15).c_str())), plat.push_back(atof(field(s, 16).c_str()));
				if (!zone)
					zone = atoi(field(s, 14).c_str()), south = field(s, 17) == "S";
				continue;
			}
			double la = atof(field(s, 7).c_str()) + atof(field(s, 8).c_str()) / 60;
			double lo = atof(field(s, 10).c_str()) + atof(field(s, 11).c_str()) / 60;
			plat.push_back(field(s, 9) == "S" ? -la : la), plon.push_back(field(s, 12) == "W" ? -lo : lo);
		} else if (k == "MMPXY")
			mx.push_back(atof(field(s, 3).c_str())), my.push_back(atof(field(s, 4).c_str()));
		else if (k == "MMPLL") {
			double la = atof(field(s, 4).c_str()), lo = atof(field(s, 3).c_str());
			molodensky(la, lo, c.datum, false);
			mlat.push_back(la), mlon.push_back(lo);
		} else if (k == "MM1B")
			c.mpp = atof(field(s, 2).c_str());
		else if (k == "IWH")
			c.w = atoi(field(s, 3).c_str()), c.h = atoi(field(s, 4).c_str());
	}
	bool mm = mx.size() >= 2 && mx.size() == mlat.size();
	std::vector<double> &X = mm ? mx : px, &Y = mm ? my : py, &La = mm ? mlat : plat, &Lo = mm ? mlon : plon;
	size_t n = X.size();
	if (n < 2)
		return false;
	// UTM: the zone and hemisphere of the first grid point, else of the first point
	for (size_t i = 0; i < n && !zone && c.proj.kind == UTM; i++)
		if (mm || !grid[i])
			zone = std::min(60, std::max(1, (int)floor((Lo[i] + 180) / 6) + 1)), south = La[i] < 0;
	if (c.proj.kind == UTM)
		c.proj = utmProj(zone, south);
	// across 180 degrees: the east-most point lies left of the west-most one, more than 180 degrees away
	int e = -1, w = -1;
	for (size_t i = 0; i < n; i++)
		if (mm || !grid[i]) {
			e = e < 0 || Lo[i] > Lo[e] ? i : e;
			w = w < 0 || Lo[i] < Lo[w] ? i : w;
		}
	c.proj.across = across || (e >= 0 && Lo[e] - Lo[w] > 180 && X[e] < X[w]);
	for (size_t i = 0; i < n; i++)
		if (mm || !grid[i])
			project(c.proj, datum(c.datum), La[i], Lo[i], Lo[i], La[i]);
	// least squares x, y of the projection = c0 + cx*px + cy*py over the points; two points give a
	// north-up map
	double S[3][3] = {}, R1[3] = {}, R2[3] = {};
	for (size_t i = 0; i < n; i++) {
		double v[3] = {1, X[i], Y[i]};
		for (int r = 0; r < 3; r++) {
			for (int k = 0; k < 3; k++)
				S[r][k] += v[r] * v[k];
			R1[r] += v[r] * Lo[i], R2[r] += v[r] * La[i];
		}
	}
	auto det3 = [](double m[3][3]) {
		return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0]) +
			   m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
	};
	double d = det3(S);
	if (fabs(d) > 1e-9 * (1 + fabs(S[1][1] * S[2][2]))) {
		double out[2][3];
		for (int o = 0; o < 2; o++)
			for (int col = 0; col < 3; col++) { // Cramer's rule
				double m[3][3];
				memcpy(m, S, sizeof m);
				for (int r = 0; r < 3; r++)
					m[r][col] = o ? R2[r] : R1[r];
				out[o][col] = det3(m) / d;
			}
		c.lon0 = out[0][0], c.lonX = out[0][1], c.lonY = out[0][2];
		c.lat0 = out[1][0], c.latX = out[1][1], c.latY = out[1][2];
	} else {
		if (X[1] == X[0] || Y[1] == Y[0])
			return false;
		c.lonX = (Lo[1] - Lo[0]) / (X[1] - X[0]), c.lonY = 0, c.lon0 = Lo[0] - c.lonX * X[0];
		c.latY = (La[1] - La[0]) / (Y[1] - Y[0]), c.latX = 0, c.lat0 = La[0] - c.latY * Y[0];
	}
	return c.lonX * c.latY - c.lonY * c.latX != 0;
}

// A map whose image of c.w x c.h reaches past 180 degrees (a corner's longitude beyond +-180 by more
// than a pixel) is fitted again as one across 180, whichever side of it its points lie on.
static void fitAcross(const std::string &file, Calib &c)
{
	for (int i = 0; i < 4 && !c.proj.across; i++) {
		double lat, lon;
		int w = c.w, h = c.h;
		calToLatLon(c, i & 1 ? w - 1 : 1, i & 2 ? h - 1 : 1, lat, lon);
		if (fabs(lon) > 180)
			readCalib(file, c, true), c.w = w, c.h = h;
	}
}

// The image file of a .map: the stored path if it exists, else its file name next to the .map.
static std::string imagePath(const std::string &mapFile, const std::string &image)
{
	std::string dir = mapFile.substr(0, mapFile.find_last_of('/') + 1);
	std::string name = image.substr(image.find_last_of("/\\") + 1);
	if (!image.empty() && image[0] == '/' && std::ifstream(image))
		return image;
	return dir + name;
}

// The map type an image opens as: 4 PNG/JPEG/BMP/GIF (stb_image), 1 OZF (GDAL), else 0 (ECW too:
// no decoder for it here).
static int imageType(const std::string &img)
{
	std::string ext = img.substr(img.find_last_of('.') + 1);
	std::transform(ext.begin(), ext.end(), ext.begin(), ::tolower);
	if (ext == "png" || ext == "jpg" || ext == "jpeg" || ext == "bmp" || ext == "gif")
		return 4;
	return ext == "ozf2" || ext == "ozf3" || ext == "ozfx3";
}

static GDALDatasetH openGdal(const std::string &img)
{
	static bool registered = false;
	if (!registered)
		CPLSetErrorHandler(CPLQuietErrorHandler), GDALAllRegister(), registered = true;
	return GDALOpen(img.c_str(), GA_ReadOnly);
}

// The size of an image that the engine can open; false when it cannot.
static bool imageSize(const std::string &img, int &w, int &h)
{
	int type = imageType(img), n;
	if (type == 4)
		return stbi_info(img.c_str(), &w, &h, &n);
	GDALDatasetH d = type == 1 ? openGdal(img) : nullptr;
	if (d)
		w = GDALGetRasterXSize(d), h = GDALGetRasterYSize(d), GDALClose(d);
	return d != nullptr;
}

static unsigned short rgb565(int r, int g, int b)
{
	return (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
}

// An OZF image through GDAL into gImage: its full size level by its palette, and its stored zoom
// levels (GDAL's overviews) in per cent, to the nearest half.
static bool loadOzf(const std::string &img)
{
	GDALDatasetH d = openGdal(img);
	GDALRasterBandH b = d ? GDALGetRasterBand(d, 1) : nullptr;
	int w = b ? GDALGetRasterBandXSize(b) : 0, h = b ? GDALGetRasterBandYSize(b) : 0;
	std::vector<unsigned char> px((size_t)w * h);
	bool ok = w > 0 && h > 0 && GDALRasterIO(b, GF_Read, 0, 0, w, h, px.data(), w, h, GDT_Byte, 0, 0) == CE_None;
	if (ok) {
		GDALColorTableH ct = GDALGetRasterColorTable(b);
		unsigned short pal[256];
		for (int i = 0; i < 256; i++) {
			const GDALColorEntry *e = ct && i < GDALGetColorEntryCount(ct) ? GDALGetColorEntry(ct, i) : nullptr;
			pal[i] = e ? rgb565(e->c1, e->c2, e->c3) : rgb565(i, i, i);
		}
		gImage.w = w, gImage.h = h;
		gImage.px.resize(px.size());
		for (size_t i = 0; i < px.size(); i++)
			gImage.px[i] = pal[px[i]];
		gZooms = {100};
		for (int i = 0; i < GDALGetOverviewCount(b) && gZooms.size() < 23; i++) { // OzfGetScales holds 23
			GDALRasterBandH o = GDALGetOverview(b, i);
			gZooms.push_back(round(200.0 * std::max(GDALGetRasterBandXSize(o), GDALGetRasterBandYSize(o)) /
								   std::max(w, h)) / 2);
		}
	}
	if (d)
		GDALClose(d);
	return ok;
}

// Corners of a map whose image the engine can open; the size is the IWH line's, else the image's.
bool readMapBounds(const std::string &mapFile, int &width, int &height, double &latTop, double &lonLeft,
				   double &latBottom, double &lonRight)
{
	LOCK;
	Calib c;
	int w, h;
	if (!readCalib(mapFile, c) || !imageSize(imagePath(mapFile, c.image), w, h))
		return false;
	if (c.w <= 0 || c.h <= 0)
		c.w = w, c.h = h;
	fitAcross(mapFile, c);
	width = c.w, height = c.h;
	latTop = lonRight = -1e9, latBottom = lonLeft = 1e9;
	for (int i = 0; i < 4; i++) {
		double lat, lon;
		calToLatLon(c, i & 1 ? c.w : 0, i & 2 ? c.h : 0, lat, lon);
		molodensky(lat, lon, c.datum, true);
		latTop = std::max(latTop, lat), latBottom = std::min(latBottom, lat);
		lonLeft = std::min(lonLeft, lon), lonRight = std::max(lonRight, lon);
	}
	return true;
}

double distanceMeters(double lat1, double lon1, double lat2, double lon2)
{
	double p1 = lat1 * D2R, p2 = lat2 * D2R, dl = (lon2 - lon1) * D2R;
	double h = pow(sin((p2 - p1) / 2), 2) + cos(p1) * cos(p2) * pow(sin(dl / 2), 2);
	return 2 * 6371008.8 * asin(std::min(1.0, sqrt(h)));
}

double bearingDegrees(double lat1, double lon1, double lat2, double lon2)
{
	double p1 = lat1 * D2R, p2 = lat2 * D2R, dl = (lon2 - lon1) * D2R;
	double b = atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)) / D2R;
	b = fmod(b + 360, 360);
	return b >= 360 ? 0 : b;
}

void mapToView(const View &v, double mapX, double mapY, double &x, double &y)
{
	double s = v.scale > 0 ? v.scale : 1, a = v.rotation * D2R, dx = (mapX - v.mapCx) / s, dy = (mapY - v.mapCy) / s;
	int cx = v.perspective ? (int)(v.w * v.ppf / 2.0) : v.w / 2, cy = v.perspective ? (int)(v.h * v.ppf / 2.0) : v.h / 2;
	x = floor(cx + dx * cos(a) - dy * sin(a) + 0.5);
	y = floor(cy + dx * sin(a) + dy * cos(a) + 0.5);
}

// ---- map open and close ----
std::string gMapFile;

bool mapContains(double lat, double lon)
{
	LOCK;
	double x, y;
	wgs84ToMap(lat, lon);
	latLonToMapXY(lat, lon, x, y);
	return gType > 0 && x >= 0 && y >= 0 && x < gCal.w && y < gCal.h;
}

static void closeMap()
{
	gMapFile.clear();
	gType = 0;
	gCal = Calib();
	gImage = Image();
	gZooms.clear();
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_CloseOZF(JNIEnv *, jclass)
{
	LOCK;
	closeMap();
}

// Opens a .map file: the type of its image (imageType) once it is loaded; 0 = no calibration, or
// an image that is missing or that the engine cannot open.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_getTrack(JNIEnv *env, jclass, jstring fname)
{
	LOCK;
	closeMap();
	std::string file = jstr(env, fname);
	Calib c;
	if (!readCalib(file, c))
		return 0;
	std::string img = imagePath(file, c.image);
	int type = imageType(img), w, h, n;
	if (!type || (type == 1 && !loadOzf(img)))
		return 0;
	if (type == 4) {
		unsigned char *p = stbi_load(img.c_str(), &w, &h, &n, 3);
		if (!p)
			return 0;
		gImage.w = w, gImage.h = h;
		gImage.px.resize((size_t)w * h);
		for (size_t i = 0; i < gImage.px.size(); i++)
			gImage.px[i] = rgb565(p[3 * i], p[3 * i + 1], p[3 * i + 2]);
		stbi_image_free(p);
	}
	c.w = gImage.w, c.h = gImage.h;
	fitAcross(file, c);
	gCal = c;
	gMapFile = file;
	return gType = type;
}

// Zoom levels of a type 1 (OZF) map: buf[0] = count n, buf[1..n] the stored levels in per cent,
// 100 first, buf[n + 1] = 0; the count is 0 for other maps.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_OzfGetScales(JNIEnv *env, jclass, jobject buf)
{
	LOCK;
	float *f = buf ? (float *)env->GetDirectBufferAddress(buf) : nullptr;
	jlong cap = f ? env->GetDirectBufferCapacity(buf) : 0;
	int n = gType == 1 ? (int)std::min<jlong>(gZooms.size(), std::max<jlong>(0, cap - 2)) : 0;
	if (cap < 2)
		return 0;
	f[0] = n, f[n + 1] = 0;
	for (int i = 0; i < n; i++)
		f[i + 1] = gZooms[i];
	return n;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_GetImageWidth(JNIEnv *, jclass)
{
	LOCK;
	return gType > 0 ? gCal.w : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_GetImageHeight(JNIEnv *, jclass)
{
	LOCK;
	return gType > 0 ? gCal.h : 0;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_xy2Lat(JNIEnv *, jclass, jint x, jint y)
{
	LOCK;
	double lat, lon;
	mapXYToLatLon(x, y, lat, lon);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_xy2Lon(JNIEnv *, jclass, jint x, jint y)
{
	LOCK;
	double lat, lon;
	mapXYToLatLon(x, y, lat, lon);
	return lon;
}

static jint toInt(double v)
{
	return (jint)std::max(-2e9, std::min(2e9, floor(v + 0.5)));
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_LatLon2x(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	double x, y;
	latLonToMapXY(lat, lon, x, y);
	return toInt(x);
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_LatLon2y(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	double x, y;
	latLonToMapXY(lat, lon, x, y);
	return toInt(y);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_latMap2WGS84(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	mapToWgs84(lat, lon);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_lonMap2WGS84(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	mapToWgs84(lat, lon);
	return lon;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_latWGS842Map(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	wgs84ToMap(lat, lon);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_lonWGS842Map(JNIEnv *, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	wgs84ToMap(lat, lon);
	return lon;
}

// (x, y, mode, rotation): bearing of "up" at map pixel (x, y); mode 0 the image's up, mode 1 the
// screen's up with the map turned `rotation` degrees clockwise.
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_GetMapVerticleAngle(JNIEnv *, jclass, jint x, jint y, jint mode,
																	 jint rotation)
{
	LOCK;
	double la1, lo1, la2, lo2;
	mapXYToLatLon(x, y, la1, lo1);
	mapXYToLatLon(x, y - 100, la2, lo2);
	double b = la1 == la2 && lo1 == lo2 ? 0 : bearingDegrees(la1, lo1, la2, lo2);
	b = fmod(b - (mode == 1 ? rotation : 0) + 720, 360);
	return b >= 360 ? 0 : b;
}

// Metres per map pixel along x at the centre of the map (the .map MM1B value when it has one).
JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_getMapScaleX(JNIEnv *, jclass)
{
	LOCK;
	if (gType > 0 && gCal.mpp > 0)
		return gCal.mpp;
	double cx = gType > 0 ? gCal.w / 2 : 1800, cy = gType > 0 ? gCal.h / 2 : 900, la1, lo1, la2, lo2;
	mapXYToLatLon(cx, cy, la1, lo1);
	mapXYToLatLon(cx + 100, cy, la2, lo2);
	double m = distanceMeters(la1, lo1, la2, lo2) / 100;
	return m > 0 ? m : 1;
}

// ---- datums ----
// The datum a display setting stands for: 0 = the map's (WGS 84 with no map).
static int effDatum(int d)
{
	return d >= 1 && d <= NDATUMS ? d : gType > 0 ? gCal.datum : 1;
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetDatumString(JNIEnv *env, jclass, jint p)
{
	LOCK;
	return jret(env, p >= 1 && p <= NDATUMS ? gDatums[p - 1].name : "");
}

// i = 0: the setting (0..N, 0 = datum of the loaded map); i = 1: the datum it stands for now.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_GetDisplayDatum(JNIEnv *, jclass, jint i)
{
	LOCK;
	return i == 1 ? effDatum(gDisplayDatum) : gDisplayDatum;
}

JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_SetDisplayDatum(JNIEnv *, jclass, jint i)
{
	LOCK;
	gDisplayDatum = i >= 0 && i <= NDATUMS ? i : 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_FindDisplayDatumNum(JNIEnv *env, jclass, jstring name)
{
	LOCK;
	return findDatum(jstr(env, name));
}

// map datum <-> datum d; d = 0 or the map's own datum and the -777 "invalid" mark pass unchanged
static void mapToDatum(double &lat, double &lon, int d, bool toDatum)
{
	LOCK;
	if (d <= 0 || d > NDATUMS || d == effDatum(0) || lat == -777 || lon == -777)
		return;
	if (toDatum)
		mapToWgs84(lat, lon), molodensky(lat, lon, d, false);
	else
		molodensky(lat, lon, d, true), wgs84ToMap(lat, lon);
}

void datumToWgs84(double &lat, double &lon, int d)
{
	LOCK;
	if (d > 1) // another datum: through the map datum to WGS 84
		mapToDatum(lat, lon, d, false), mapToWgs84(lat, lon);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_latMap2datum(JNIEnv *, jclass, jdouble lat, jdouble lon, jint d)
{
	LOCK;
	mapToDatum(lat, lon, d, true);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_lonMap2datum(JNIEnv *, jclass, jdouble lat, jdouble lon, jint d)
{
	LOCK;
	mapToDatum(lat, lon, d, true);
	return lon;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_latDatum2Map(JNIEnv *, jclass, jdouble lat, jdouble lon, jint d)
{
	LOCK;
	mapToDatum(lat, lon, d, false);
	return lat;
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_lonDatum2Map(JNIEnv *, jclass, jdouble lat, jdouble lon, jint d)
{
	LOCK;
	mapToDatum(lat, lon, d, false);
	return lon;
}

// ---- transverse Mercator, UTM (6 degree zones, Norway and Svalbard zones) and Mercator ----
static double meridianArc(double a, double e2, double p)
{
	return a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * pow(e2, 3) / 256) * p -
				(3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * pow(e2, 3) / 1024) * sin(2 * p) +
				(15 * e2 * e2 / 256 + 45 * pow(e2, 3) / 1024) * sin(4 * p) - 35 * pow(e2, 3) / 3072 * sin(6 * p));
}

static void tmForward(const Proj &P, const Datum &D, double lat, double lon, double &x, double &y)
{
	double a = D.a, f = 1 / D.invf, e2 = f * (2 - f), ep2 = e2 / (1 - e2), k0 = P.k0;
	double p = lat * D2R, sp = sin(p), cp = cos(p), tp = tan(p);
	double N = a / sqrt(1 - e2 * sp * sp), T = tp * tp, C = ep2 * cp * cp;
	double A = (fmod(lon - P.lon0 + 540, 360) - 180) * D2R * cp;
	double M = meridianArc(a, e2, p) - meridianArc(a, e2, P.lat0 * D2R);
	x = P.fe + k0 * N * (A + (1 - T + C) * pow(A, 3) / 6 + (5 - 18 * T + T * T + 72 * C - 58 * ep2) * pow(A, 5) / 120);
	y = P.fn + k0 * (M + N * tp * (A * A / 2 + (5 - T + 9 * C + 4 * C * C) * pow(A, 4) / 24 +
								   (61 - 58 * T + T * T + 600 * C - 330 * ep2) * pow(A, 6) / 720));
}

static void tmInverse(const Proj &P, const Datum &D, double e, double n, double &lat, double &lon)
{
	double a = D.a, f = 1 / D.invf, e2 = f * (2 - f), ep2 = e2 / (1 - e2), k0 = P.k0;
	double x = e - P.fe, y = n - P.fn;
	double e1 = (1 - sqrt(1 - e2)) / (1 + sqrt(1 - e2));
	double mu = (meridianArc(a, e2, P.lat0 * D2R) + y / k0) / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * pow(e2, 3) / 256));
	double p = mu + (3 * e1 / 2 - 27 * pow(e1, 3) / 32) * sin(2 * mu) +
			   (21 * e1 * e1 / 16 - 55 * pow(e1, 4) / 32) * sin(4 * mu) + 151 * pow(e1, 3) / 96 * sin(6 * mu) +
			   1097 * pow(e1, 4) / 512 * sin(8 * mu);
	double sp = sin(p), cp = cos(p), C = ep2 * cp * cp, T = sp * sp / (cp * cp);
	double N = a / sqrt(1 - e2 * sp * sp), R = a * (1 - e2) / pow(1 - e2 * sp * sp, 1.5), d = x / (N * k0);
	lat = (p - N * sp / cp / R *
				   (d * d / 2 - (5 + 3 * T + 10 * C - 4 * C * C - 9 * ep2) * pow(d, 4) / 24 +
					(61 + 90 * T + 298 * C + 45 * T * T - 252 * ep2 - 3 * C * C) * pow(d, 6) / 720)) / D2R;
	lon = P.lon0 +
		  (d - (1 + 2 * T + C) * pow(d, 3) / 6 + (5 - 2 * C + 28 * T - 3 * C * C + 8 * ep2 + 24 * T * T) * pow(d, 5) / 120) /
			  cp / D2R;
}

// Mercator's isometric latitude of p (radians) on an ellipsoid of eccentricity e
static double isometric(double p, double e)
{
	double s = e * sin(p);
	return log(tan(M_PI / 4 + p / 2) * pow((1 - s) / (1 + s), e / 2));
}

static void project(const Proj &P, const Datum &D, double lat, double lon, double &x, double &y)
{
	double r = D.a * P.k0, e = sqrt(1 / D.invf * (2 - 1 / D.invf));
	if (P.across && lon < 0)
		lon += 360;
	if (P.kind == MERCATOR)
		x = P.fe + r * (lon - P.lon0) * D2R, y = P.fn + r * (isometric(lat * D2R, e) - isometric(P.lat0 * D2R, e));
	else if (P.kind == TM || P.kind == UTM)
		tmForward(P, D, lat, lon, x, y);
	else
		x = lon, y = lat;
}

static void unproject(const Proj &P, const Datum &D, double x, double y, double &lat, double &lon)
{
	double r = D.a * P.k0, e = sqrt(1 / D.invf * (2 - 1 / D.invf));
	if (P.kind == MERCATOR) {
		double t = exp((y - P.fn) / r + isometric(P.lat0 * D2R, e)), p = 2 * atan(t) - M_PI / 2;
		for (int i = 0; i < 8; i++)
			p = 2 * atan(t * pow((1 + e * sin(p)) / (1 - e * sin(p)), e / 2)) - M_PI / 2;
		lat = p / D2R, lon = P.lon0 + (x - P.fe) / r / D2R;
	} else if (P.kind == TM || P.kind == UTM)
		tmInverse(P, D, x, y, lat, lon);
	else
		lon = x, lat = y;
}

struct Utm {
	int zone;
	char band;
	double e, n;
};

static bool toUtm(double lat, double lon, const Datum &D, Utm &u)
{
	if (!(lat >= -80 && lat <= 84) || !(lon >= -360 && lon <= 360))
		return false;
	lon = fmod(lon + 540, 360) - 180;
	u.zone = std::min(60, (int)floor((lon + 180) / 6) + 1);
	if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12)
		u.zone = 32;
	if (lat >= 72 && lon >= 0 && lon < 42)
		u.zone = lon < 9 ? 31 : lon < 21 ? 33 : lon < 33 ? 35 : 37;
	u.band = "CDEFGHJKLMNPQRSTUVWXX"[std::min(20, (int)floor((lat + 80) / 8))];
	tmForward(utmProj(u.zone, lat < 0), D, lat, lon, u.e, u.n);
	return true;
}

static void fromUtm(const Utm &u, const Datum &D, double &lat, double &lon)
{
	tmInverse(utmProj(u.zone, u.band < 'N'), D, u.e, u.n, lat, lon);
}

// band: the band letter's character code (C..X; below N = southern hemisphere); datum: table
// index, 0 = datum of the loaded map. Answers "lat,lon" in that datum, "" for a bad zone or band.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_UTMtoDeg(JNIEnv *env, jclass, jint zone, jint band, jdouble e,
														   jdouble n, jint datum)
{
	LOCK;
	if (zone < 1 || zone > 60 || band < 'C' || band > 'X' || band == 'I' || band == 'O')
		return jret(env, "");
	double lat, lon;
	fromUtm({zone, (char)band, e, n}, gDatums[effDatum(datum) - 1], lat, lon);
	char b[64];
	snprintf(b, sizeof b, "%.9f,%.9f", lat, lon);
	return jret(env, b);
}

// ---- position text; lat/lon come in the display datum, UTM is on its ellipsoid ----
static std::string degText(double v, int fmt, bool isLat)
{
	char b[40], h = isLat ? (v < 0 ? 'S' : 'N') : (v < 0 ? 'W' : 'E');
	int w = isLat ? 2 : 3;
	long long t;
	v = fabs(v);
	if (fmt == 0)
		snprintf(b, sizeof b, "%c%0*.5f\u00b0", h, w + 6, v);
	else if (fmt == 1)
		t = llround(v * 60000), snprintf(b, sizeof b, "%c%0*lld\u00b0%06.3f'", h, w, t / 60000, t % 60000 / 1000.0);
	else
		t = llround(v * 36000),
		snprintf(b, sizeof b, "%c%0*lld\u00b0%02lld'%04.1f\"", h, w, t / 36000, t / 600 % 60, t % 600 / 10.0);
	return b;
}

// part: 0 whole position, 1 latitude (UTM: northing), 2 longitude (UTM: easting)
static std::string position(double lat, double lon, int fmt, int part)
{
	LOCK;
	if (!(lat >= -90 && lat <= 90 && lon >= -360 && lon <= 360) || fmt < 0 || fmt > 3)
		return "";
	if (fmt < 3)
		return part == 1 ? degText(lat, fmt, true) : part == 2 ? degText(lon, fmt, false)
													: degText(lat, fmt, true) + " " + degText(lon, fmt, false);
	Utm u;
	if (!toUtm(lat, lon, gDatums[effDatum(gDisplayDatum) - 1], u))
		return "";
	char b[64];
	if (part)
		snprintf(b, sizeof b, "%.0f", part == 1 ? u.n : u.e);
	else
		snprintf(b, sizeof b, "%d%c %.0f %.0f", u.zone, u.band, u.e, u.n);
	return b;
}

// style (2 display, 4 edit text) gives the same text; Global.parseUTM reads format 3 back.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPosition(JNIEnv *env, jclass, jdouble lat, jdouble lon, jint fmt,
															  jint)
{
	LOCK;
	return jret(env, position(lat, lon, fmt, 0));
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPositionLat(JNIEnv *env, jclass, jdouble lat, jdouble lon,
																 jint fmt, jint)
{
	LOCK;
	return jret(env, position(lat, lon, fmt, 1));
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPositionLon(JNIEnv *env, jclass, jdouble lat, jdouble lon,
																 jint fmt, jint)
{
	LOCK;
	return jret(env, position(lat, lon, fmt, 2));
}

// Zone, easting and northing are the UTM grid whatever the format.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPositionZone(JNIEnv *env, jclass, jdouble lat, jdouble lon, jint,
																  jint)
{
	LOCK;
	std::string s = position(lat, lon, 3, 0);
	return jret(env, s.substr(0, s.find(' ')));
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPositionEasting(JNIEnv *env, jclass, jdouble lat, jdouble lon,
																	 jint, jint)
{
	LOCK;
	return jret(env, position(lat, lon, 3, 2));
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPositionNorthing(JNIEnv *env, jclass, jdouble lat, jdouble lon,
																	  jint, jint)
{
	LOCK;
	return jret(env, position(lat, lon, 3, 1));
}

// "56J 5000 69700": the grid position in 100 m units
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPosition100m(JNIEnv *env, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	Utm u;
	char b[64] = "";
	if (lat >= -90 && lat <= 90 && toUtm(lat, lon, gDatums[effDatum(gDisplayDatum) - 1], u))
		snprintf(b, sizeof b, "%d%c %lld %lld", u.zone, u.band, (long long)(u.e / 100), (long long)(u.n / 100));
	return jret(env, b);
}

// "000 700": the 100 m grid reference inside the 100 km square
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_GetPosition3digits(JNIEnv *env, jclass, jdouble lat, jdouble lon)
{
	LOCK;
	Utm u;
	char b[64] = "";
	if (lat >= -90 && lat <= 90 && toUtm(lat, lon, gDatums[effDatum(gDisplayDatum) - 1], u))
		snprintf(b, sizeof b, "%03lld %03lld", (long long)(u.e / 100) % 1000, (long long)(u.n / 100) % 1000);
	return jret(env, b);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_CircleDistanceMeters(JNIEnv *, jclass, jdouble lat1, jdouble lon1,
																	   jdouble lat2, jdouble lon2)
{
	LOCK;
	return distanceMeters(lat1, lon1, lat2, lon2);
}

JNIEXPORT jdouble JNICALL Java_VelreLia_Main_cLib_CircleBearing(JNIEnv *, jclass, jdouble lat1, jdouble lon1,
																jdouble lat2, jdouble lon2)
{
	LOCK;
	return bearingDegrees(lat1, lon1, lat2, lon2);
}

// ---- drawing: the render entry of Global.GetImageBmp (see the comment there) ----
// Fills w*h RGB_565 pixels; buffer pixel (w/2, h/2) shows map pixel (x, y), `scale` map pixels per
// buffer pixel, map turned `style` degrees clockwise, `color` (ARGB) off the image. Draw level
// `size` > 1 samples every size-th pixel and fills size x size blocks with it.
JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_LoadWp3(JNIEnv *env, jclass, jobject buf, jint x, jint y, jint w, jint h,
													   jdouble scale, jint style, jint color, jint size)
{
	LOCK;
	unsigned short *out = buf ? (unsigned short *)env->GetDirectBufferAddress(buf) : nullptr;
	if (!out || w <= 0 || h <= 0 || env->GetDirectBufferCapacity(buf) < (jlong)w * h)
		return;
	unsigned short bg = rgb565(color >> 16 & 255, color >> 8 & 255, color & 255);
	double s = scale > 0 ? scale : 1, ca = cos(style * D2R) * s, sa = sin(style * D2R) * s;
	int step = std::max(1, std::min(8, size));
	for (int j = 0; j < h && !gExitPaint; j += step)
		for (int i = 0; i < w; i += step) {
			int u = i - w / 2, v = j - h / 2;
			double mx = floor(x + u * ca + v * sa + 1e-9), my = floor(y + v * ca - u * sa + 1e-9);
			unsigned short c = mx >= 0 && my >= 0 && mx < gImage.w && my < gImage.h
								   ? gImage.px[(size_t)my * gImage.w + (size_t)mx]
								   : bg;
			for (int b = j; b < std::min(h, j + step); b++)
				std::fill(out + (size_t)b * w + i, out + (size_t)b * w + std::min(w, i + step), c);
		}
}
