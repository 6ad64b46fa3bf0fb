// params.cpp - page layouts: the .pa1 page file, its page and parameter getters, and the glyph
// bitmaps the Java loads from the glyph folder.
//
// A .pa1 file is plain text. Lines starting with ';' and blank lines are skipped. Fields are comma
// separated and numbered from 1 as Global.CommaReadString numbers them; a missing or empty field
// takes its default (see Par below), so trailing fields may be left out.
//   design,<width>,<height>          design screen size that x, y, w, h are given in
//   page,<n>,<name>                  page n (1..21) and its name
//   <type>,<page>,<code>,<x>,<y>,<w>,<h>,... one parameter (a box); fields as in Par
// A parameter line needs its first 7 fields and a page in 1..21, otherwise it is skipped.
// Colours are hexadecimal: AARRGGBB, or RRGGBB for an opaque colour.
#include "VelreLia.h"
#include <algorithm>
#include <cmath>
#include <cstdio>
#include <cstdlib>
#include <cstdint>
#include <fstream>
#include <set>
#include <vector>

namespace {

const int kMaxPages = 21, kMaxPars = 300;

// One parameter; the initial values are the defaults of empty fields and the values the getters
// return for an index out of range. The comment gives the field number.
struct Par {
	std::string type;                  // 1 map, bb (button), txt, bg, np, mp, sp (value boxes)
	int page = 0;                      // 2 page 1..21
	std::string code = "0";            // 3 display code (<1000) or command code + 1000 (buttons)
	int x = 0, y = 0, w = 0, h = 0;    // 4-7 box in design pixels
	int bw = 0;                        // 8 border width
	std::string title;                 // 9 title text
	std::string hint;                  // 10 hint a long press shows (default: the title)
	int glyphStyle = 0;                // 11 0 none, buttons 1-4 glyph above/below/left/right, bg 1-2 centred, 3 tiled
	std::string glyph = "0000";        // 12 glyph name (0000 = none): plus minus menu next prev pages gps
	std::string unit;                  // 13 unit keyword (default: follow the unit settings)
	std::string decimals = "Auto";     // 14 decimals or Auto
	int displayUnits = 1;              // 15 0 = no unit after the value
	int parStyle = 0;                  // 16 1 = value drawn as a gauge
	std::string gaugeMin = "0";        // 17
	std::string gaugeMax = "100";      // 18
	int gaugeMajor = 5;                // 19 major ticks (at least 1)
	int gaugeMinor = 25;               // 20 minor ticks (at least 1)
	int gaugeDecimals = 0;             // 21 decimals of the scale labels
	std::string gaugeText;             // 22 caption inside the dial
	int buttonStyle = 1;               // 23 0 grey frame, 1 frame of width bw, 3 oval
	std::string justification = "C";   // 24 C, L or R
	int parFontSize = 0;               // 25 value font size, 0 = fit the box
	int titleFontSize = 10;            // 26
	int borderRadius = 0;              // 27
	uint32_t parFore = 0xFF000000;     // 28 value colour
	uint32_t parBack = 0xFFFFFFFF;     // 29 box colour
	int parBackStyle = 0;              // 30 0 flat, 1 gradient, 992 none
	uint32_t titleFore = 0xFFFFFFFF;   // 31 title (and button text and glyph) colour
	uint32_t titleBack = 0xFF1E3C78;   // 32 title band and button colour
	int titleBackStyle = 0;            // 33 0 flat, 1 gradient, 2 transparent
	uint32_t activeBack = 0xFF2E8B57;  // 34 button colour while its feature is on
	uint32_t border = 0xFF808080;      // 35 border colour (of a map: the map's frame)
	int onMap = 0;                     // 36 4 = box floats on the map
	int mapNumber = -1;                // 37 index of the map the box belongs to
	int gaugeFontSize = 8;             // 38
	int gaugeBorderWidth = 0;          // 39 0 = radius / 8
	uint32_t gaugeColor = 0xFFFFFFFF;  // 40 dial colour (FF00FF = transparent)
	uint32_t gaugeBorder = 0xFF404040; // 41
	uint32_t gaugeTextColor = 0xFF000000; // 42 labels and ticks
	uint32_t gaugeNeedle = 0xFFD00000; // 43
	uint32_t gaugePin = 0xFF000000;    // 44
};

const Par kNone;
std::vector<Par> gPars;
std::string gPageName[kMaxPages + 1];
int gPages = 0, gDesignW = 0, gDesignH = 0;

// The unit keyword with which ParGetValue and ParDrawCompass follow the unit settings.
const char *kSettingsUnit = "OziCE";

std::vector<std::string> split(const std::string &s)
{
	std::vector<std::string> f;
	size_t a = 0;
	while (true) {
		size_t b = s.find(',', a);
		std::string t = s.substr(a, b == std::string::npos ? std::string::npos : b - a);
		size_t l = t.find_first_not_of(" \t\r\n"), r = t.find_last_not_of(" \t\r\n");
		f.push_back(l == std::string::npos ? "" : t.substr(l, r - l + 1));
		if (b == std::string::npos)
			return f;
		a = b + 1;
	}
}

struct Fields {
	std::vector<std::string> f;
	bool has(size_t n) const { return n >= 1 && n <= f.size() && !f[n - 1].empty(); }
	std::string str(size_t n, const std::string &d) const { return has(n) ? f[n - 1] : d; }
	int num(size_t n, int d) const { return has(n) ? atoi(f[n - 1].c_str()) : d; }
	uint32_t col(size_t n, uint32_t d) const
	{
		if (!has(n))
			return d;
		uint32_t c = (uint32_t)strtoul(f[n - 1].c_str(), nullptr, 16);
		return f[n - 1].size() <= 6 ? c | 0xFF000000 : c;
	}
};

bool readPar(const Fields &f, Par &p)
{
	p.type = f.str(1, "");
	p.page = f.num(2, 0);
	if (f.f.size() < 7 || p.page < 1 || p.page > kMaxPages)
		return false;
	p.code = std::to_string(f.num(3, 0));
	p.x = f.num(4, 0), p.y = f.num(5, 0), p.w = f.num(6, 0), p.h = f.num(7, 0);
	p.bw = f.num(8, p.bw);
	p.title = f.str(9, p.title);
	p.hint = f.str(10, p.title);
	p.glyphStyle = f.num(11, p.glyphStyle);
	p.glyph = f.str(12, p.glyph);
	p.unit = f.str(13, kSettingsUnit);
	p.decimals = f.str(14, p.decimals);
	p.displayUnits = f.num(15, p.displayUnits);
	p.parStyle = f.num(16, p.parStyle);
	p.gaugeMin = std::to_string(atof(f.str(17, p.gaugeMin).c_str()));
	p.gaugeMax = std::to_string(atof(f.str(18, p.gaugeMax).c_str()));
	p.gaugeMajor = std::max(1, f.num(19, p.gaugeMajor));
	p.gaugeMinor = std::max(1, f.num(20, p.gaugeMinor));
	p.gaugeDecimals = f.num(21, p.gaugeDecimals);
	p.gaugeText = f.str(22, p.gaugeText);
	p.buttonStyle = f.num(23, p.buttonStyle);
	p.justification = f.str(24, p.justification);
	p.parFontSize = f.num(25, p.parFontSize);
	p.titleFontSize = f.num(26, p.titleFontSize);
	p.borderRadius = f.num(27, p.borderRadius);
	p.parFore = f.col(28, p.parFore);
	p.parBack = f.col(29, p.parBack);
	p.parBackStyle = f.num(30, p.parBackStyle);
	p.titleFore = f.col(31, p.titleFore);
	p.titleBack = f.col(32, p.titleBack);
	p.titleBackStyle = f.num(33, p.titleBackStyle);
	p.activeBack = f.col(34, p.activeBack);
	p.border = f.col(35, p.border);
	p.onMap = f.num(36, p.onMap);
	p.mapNumber = f.num(37, p.mapNumber);
	p.gaugeFontSize = f.num(38, p.gaugeFontSize);
	p.gaugeBorderWidth = f.num(39, p.gaugeBorderWidth);
	p.gaugeColor = f.col(40, p.gaugeColor);
	p.gaugeBorder = f.col(41, p.gaugeBorder);
	p.gaugeTextColor = f.col(42, p.gaugeTextColor);
	p.gaugeNeedle = f.col(43, p.gaugeNeedle);
	p.gaugePin = f.col(44, p.gaugePin);
	return true;
}

// ---- glyph bitmaps ----

// 32-bit bitmap, rows top-down, pixels ARGB.
struct Image {
	int w, h;
	std::vector<uint32_t> px;
	Image(int w, int h, uint32_t c) : w(w), h(h), px((size_t)w * h, c) {}
};

// Written as ParDrawButton.MyLoadBitmap reads it: 54-byte header, bottom-up rows of B,G,R,A.
void writeBmp(const std::string &fn, const Image &im)
{
	FILE *f = fopen(fn.c_str(), "wb");
	if (!f)
		return;
	uint32_t size = (uint32_t)im.px.size() * 4;
	unsigned char hd[54] = {'B', 'M'};
	auto put = [&](int at, uint32_t v, int n) {
		for (int i = 0; i < n; i++)
			hd[at + i] = (unsigned char)(v >> (8 * i));
	};
	put(2, 54 + size, 4), put(10, 54, 4), put(14, 40, 4), put(18, im.w, 4), put(22, im.h, 4);
	put(26, 1, 2), put(28, 32, 2), put(34, size, 4), put(38, 2835, 4), put(42, 2835, 4);
	fwrite(hd, 1, 54, f);
	std::vector<unsigned char> row(im.w * 4);
	for (int y = im.h - 1; y >= 0; y--) {
		for (int x = 0; x < im.w; x++) {
			uint32_t c = im.px[(size_t)y * im.w + x];
			row[x * 4] = c & 255, row[x * 4 + 1] = c >> 8 & 255, row[x * 4 + 2] = c >> 16 & 255, row[x * 4 + 3] = c >> 24;
		}
		fwrite(row.data(), 1, row.size(), f);
	}
	fclose(f);
}

// Whether point (u, v) of the unit square lies on glyph g; -1 for a glyph name the engine lacks.
int glyphAt(const std::string &g, double u, double v)
{
	double x = u - 0.5, y = v - 0.5, r = std::hypot(x, y), ax = std::fabs(x), ay = std::fabs(y);
	if (g == "plus")
		return (ax < 0.09 && ay < 0.38) || (ay < 0.09 && ax < 0.38);
	if (g == "minus")
		return ay < 0.09 && ax < 0.38;
	if (g == "menu")
		return ax < 0.38 && (ay < 0.06 || std::fabs(ay - 0.28) < 0.06);
	if (g == "next")
		return u > 0.25 && ay < (0.8 - u) * 0.75;
	if (g == "prev")
		return u < 0.75 && ay < (u - 0.2) * 0.75;
	if (g == "pages") // two sheets, one behind the other
		return (std::fabs(x + 0.1) < 0.25 && std::fabs(y + 0.1) < 0.3 && (std::fabs(x + 0.1) > 0.19 || std::fabs(y + 0.1) > 0.24)) ||
			   (std::fabs(x - 0.12) < 0.25 && std::fabs(y - 0.12) < 0.3);
	if (g == "gps") // cross hair
		return std::fabs(r - 0.28) < 0.05 || r < 0.08 || (ax < 0.04 && ay > 0.2 && ay < 0.47) || (ay < 0.04 && ax > 0.2 && ax < 0.47);
	return -1;
}

// A 32 x 32 glyph in colour c, edges smoothed by 4 x 4 samples per pixel.
bool drawGlyph(const std::string &g, uint32_t c, Image &im)
{
	if (glyphAt(g, 0, 0) < 0)
		return false;
	for (int y = 0; y < im.h; y++)
		for (int x = 0; x < im.w; x++) {
			int n = 0;
			for (int s = 0; s < 16; s++)
				n += glyphAt(g, (x + (s % 4 + 0.5) / 4) / im.w, (y + (s / 4 + 0.5) / 4) / im.h);
			im.px[(size_t)y * im.w + x] = n ? (uint32_t)((c >> 24) * n / 16) << 24 | (c & 0xFFFFFF) : 0;
		}
	return true;
}

// Page<n>.bmp for the page menu: the page's boxes in miniature, 48 pixels high.
void drawPageIcon(int page, Image &im)
{
	double s = 1.0 * im.h / (gDesignH > 0 ? gDesignH : 800);
	for (const Par &p : gPars) {
		if (p.page != page)
			continue;
		uint32_t fill = p.type == "map" ? 0xFFB4D2A0 : p.type == "bb" ? p.titleBack : p.parBack;
		int x0 = (int)(p.x * s), y0 = (int)(p.y * s), x1 = (int)((p.x + p.w) * s), y1 = (int)((p.y + p.h) * s);
		for (int y = std::max(y0, 0); y < std::min(y1, im.h); y++)
			for (int x = std::max(x0, 0); x < std::min(x1, im.w); x++)
				im.px[(size_t)y * im.w + x] = (x == x0 || y == y0 || x == x1 - 1 || y == y1 - 1) ? 0xFF606060 : fill | 0xFF000000;
	}
}

void writeGlyphs(const std::string &folder)
{
	std::set<std::string> done;
	for (const Par &p : gPars) {
		if (p.glyph == "0000" || p.glyph.find('/') != std::string::npos || !done.insert(p.glyph).second)
			continue;
		Image im(32, 32, 0);
		if (drawGlyph(p.glyph, p.titleFore, im))
			writeBmp(folder + "/" + p.glyph + ".bmp", im);
	}
	int dw = gDesignW > 0 ? gDesignW : 480, dh = gDesignH > 0 ? gDesignH : 800;
	for (int n = 1; n <= gPages; n++) {
		Image im(std::max(1, 48 * dw / dh), 48, 0xFFFFFFFF);
		drawPageIcon(n, im);
		writeBmp(folder + "/Page" + std::to_string(n) + ".bmp", im);
	}
}

const Par &par(int i)
{
	return i >= 0 && i < (int)gPars.size() ? gPars[i] : kNone;
}

} // namespace

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_LoadParameters(JNIEnv *env, jclass, jstring file, jstring glyphPath,
															 jboolean saveGlyphs)
{
	LOCK;
	gPars.clear();
	for (std::string &s : gPageName)
		s.clear();
	gPages = gDesignW = gDesignH = 0;
	std::ifstream in(jstr(env, file));
	std::string line;
	while (std::getline(in, line)) {
		Fields f{split(fromCodePage(line))};
		std::string t = f.str(1, "");
		if (t.empty() || t[0] == ';')
			continue;
		if (t == "design") {
			gDesignW = f.num(2, 0), gDesignH = f.num(3, 0);
		} else if (t == "page") {
			int n = f.num(2, 0);
			if (n >= 1 && n <= kMaxPages)
				gPageName[n] = f.str(3, ""), gPages = std::max(gPages, n);
		} else if (t == "map" || t == "bb" || t == "txt" || t == "bg" || t == "np" || t == "mp" || t == "sp") {
			Par p;
			if ((int)gPars.size() < kMaxPars && readPar(f, p))
				gPars.push_back(p), gPages = std::max(gPages, p.page);
		}
	}
	if (saveGlyphs)
		writeGlyphs(jstr(env, glyphPath));
	return (jint)gPars.size();
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_MaxPages(JNIEnv *, jclass)
{
	LOCK;
	return gPages;
}

JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_PageName(JNIEnv *env, jclass, jint page)
{
	LOCK;
	return jret(env, page >= 1 && page <= kMaxPages ? gPageName[page] : "");
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_PageHasMap(JNIEnv *, jclass, jint page)
{
	LOCK;
	for (const Par &p : gPars)
		if (p.page == page && p.type == "map")
			return 1;
	return 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_DesignW(JNIEnv *, jclass)
{
	LOCK;
	return gDesignW;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_DesignH(JNIEnv *, jclass)
{
	LOCK;
	return gDesignH;
}

// Per-parameter getters: an index out of range gives the defaults of kNone.
#define PAR_INT(name, expr)                                                                                            \
	JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_##name(JNIEnv *, jclass, jint i)                                    \
	{                                                                                                                  \
		LOCK;                                                                                                          \
		return (jint)par(i).expr;                                                                                      \
	}
#define PAR_LONG(name, expr)                                                                                           \
	JNIEXPORT jlong JNICALL Java_VelreLia_Main_cLib_##name(JNIEnv *, jclass, jint i)                                   \
	{                                                                                                                  \
		LOCK;                                                                                                          \
		return (jlong)par(i).expr;                                                                                     \
	}
#define PAR_STR(name, expr)                                                                                            \
	JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_##name(JNIEnv *env, jclass, jint i)                              \
	{                                                                                                                  \
		LOCK;                                                                                                          \
		return jret(env, par(i).expr);                                                                                 \
	}

PAR_INT(PageNo, page)
PAR_INT(x, x)
PAR_INT(y, y)
PAR_INT(w, w)
PAR_INT(h, h)
PAR_INT(bw, bw)
PAR_STR(Type, type)
PAR_STR(Code, code)
PAR_STR(NameText, hint)
PAR_STR(TitleText, title)
PAR_STR(Justification, justification)
PAR_STR(Decimals, decimals)
PAR_STR(Unit1, unit)
PAR_INT(DisplayUnits, displayUnits)
PAR_STR(StdGlyphCode, glyph)
PAR_INT(GlyphStyle, glyphStyle)
PAR_INT(ButtonStyle, buttonStyle)
PAR_INT(BorderRadius, borderRadius)
PAR_LONG(BorderColor, border)
PAR_INT(MapNumber, mapNumber)
PAR_INT(OnMap, onMap)
PAR_INT(ParFontSize, parFontSize)
PAR_INT(ParBackStyle, parBackStyle)
PAR_LONG(ParBackColor, parBack)
PAR_LONG(ParForeColor, parFore)
PAR_INT(ParStyle, parStyle)
PAR_INT(TitleFontSize, titleFontSize)
PAR_INT(TitleBackStyle, titleBackStyle)
PAR_INT(TitleBackColor, titleBack)
PAR_LONG(ActiveTitleBackColor, activeBack)
PAR_LONG(TitleForeColor, titleFore)
PAR_INT(GaugeColor, gaugeColor)
PAR_INT(GaugeBorderWidth, gaugeBorderWidth)
PAR_INT(GaugeBorderColor, gaugeBorder)
PAR_INT(GaugeFontSize, gaugeFontSize)
PAR_INT(GaugeMajorTicks, gaugeMajor)
PAR_INT(GaugeMinorTicks, gaugeMinor)
PAR_INT(GaugeDecimals, gaugeDecimals)
PAR_INT(GaugePinColor, gaugePin)
PAR_INT(GaugeNeedleColor, gaugeNeedle)
PAR_INT(GaugeTextColor, gaugeTextColor)
PAR_STR(GaugeMin, gaugeMin)
PAR_STR(GaugeMax, gaugeMax)
PAR_STR(GaugeText, gaugeText)
