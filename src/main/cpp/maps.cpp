// maps.cpp - the loaded map (.map calibration, image), datums, position text and the map drawing.
// With no map loaded the map datum is WGS 84 and map pixels are a 3600 x 1800 grid of the world.
#include "VelreLia.h"
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <cstring>
#include <fstream>
#include <memory>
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

// Molodensky shift of (lat, lon) at height 0 from datum `from` to WGS 84 (toWgs) or back.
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

// ---- the loaded map ----
struct Image {
	int w = 0, h = 0;
	std::vector<unsigned short> px; // RGB_565, row by row
};
struct Calib {
	int w = 0, h = 0, datum = 1;
	double lon0 = -180, lonX = 0.1, lonY = 0, lat0 = 90, latX = 0, latY = -0.1; // no map: 3600 x 1800 world
	double mpp = 0;
	std::string image;
};
static Calib gCal;                   // calibration of the loaded map
static int gType = 0;                // what getTrack answered
static std::shared_ptr<Image> gImage; // a render keeps its own reference while it draws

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
	lon = c.lon0 + c.lonX * x + c.lonY * y;
	lat = c.lat0 + c.latX * x + c.latY * y;
}

static void calToXY(const Calib &c, double lat, double lon, double &x, double &y)
{
	double det = c.lonX * c.latY - c.lonY * c.latX, u = lon - c.lon0, v = lat - c.lat0;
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
}

static std::string field(const std::string &s, int n) // 1-based comma field, trimmed
{
	size_t b = 0;
	for (int i = 1; i < n && b != std::string::npos; i++)
		b = s.find(',', b), b = b == std::string::npos ? b : b + 1;
	if (b == std::string::npos)
		return "";
	std::string f = s.substr(b, s.find(',', b) - b);
	size_t i = f.find_first_not_of(" \t\r\n"), j = f.find_last_not_of(" \t\r\n");
	return i == std::string::npos ? "" : f.substr(i, j - i + 1);
}

static int findDatum(const std::string &name)
{
	for (int i = 1; i <= NDATUMS; i++)
		if (!strcasecmp(name.c_str(), gDatums[i - 1].name))
			return i;
	return 0;
}

// Reads a .map file: image name (line 3), datum (line 5), calibration points, IWH, MM1B.
// MMPXY/MMPLL corners (MMPLL in WGS 84) win over the PointNN lines (map datum).
static bool readCalib(const std::string &file, Calib &c)
{
	std::ifstream in(file);
	if (!in)
		return false;
	c = Calib();
	std::vector<double> px, py, plat, plon, mx, my, mlat, mlon;
	std::string s;
	for (int n = 1; std::getline(in, s); n++) {
		std::string k = field(s, 1);
		if (n == 3)
			c.image = fromCodePage(k);
		else if (n == 5)
			c.datum = std::max(1, findDatum(k));
		else if (!k.compare(0, 5, "Point") && field(s, 2) == "xy" && field(s, 3).size() && field(s, 7).size()) {
			px.push_back(atof(field(s, 3).c_str())), py.push_back(atof(field(s, 4).c_str()));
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
	// least squares lon, lat = c0 + cx*x + cy*y over the points; two points give a north-up map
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

// The image file of a .map: the stored path if it exists, else its file name next to the .map.
static std::string imagePath(const std::string &mapFile, const std::string &image)
{
	std::string dir = mapFile.substr(0, mapFile.find_last_of('/') + 1);
	std::string name = image.substr(image.find_last_of("/\\") + 1);
	if (!image.empty() && image[0] == '/' && std::ifstream(image))
		return image;
	return dir + name;
}

bool readMapBounds(const std::string &mapFile, int &width, int &height, double &latTop, double &lonLeft,
				   double &latBottom, double &lonRight)
{
	LOCK;
	Calib c;
	if (!readCalib(mapFile, c) || c.w <= 0 || c.h <= 0)
		return false;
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
