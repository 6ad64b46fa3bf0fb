// init.cpp - start-up, folders, text helpers and the licence natives.
// The program stays in its trial state: no call here can register it.
#include "VelreLia.h"
#include <iconv.h>
#include <sys/stat.h>
#include <cstdio>
#include <cstdlib>
#include <cctype>
#include <cmath>
#include <vector>

std::recursive_mutex gLock;
std::string gAppPath, gInternalPath, gMapPath, gDataPath;
std::atomic<bool> gExitPaint(false);

static std::string gTimeZone, gDeviceIds, gCodePage = "CP1252";
static std::vector<unsigned short> gLoadTile;
static void *gMemoryBlock = nullptr;

std::string jstr(JNIEnv *env, jstring s)
{
	if (!s)
		return "";
	const jchar *c = env->GetStringChars(s, nullptr);
	jsize n = env->GetStringLength(s);
	std::string r;
	for (jsize i = 0; i < n; i++) {
		unsigned u = c[i];
		if (u >= 0xD800 && u < 0xDC00 && i + 1 < n && c[i + 1] >= 0xDC00 && c[i + 1] < 0xE000)
			u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
		if (u < 0x80)
			r += (char)u;
		else if (u < 0x800)
			r += (char)(0xC0 | u >> 6), r += (char)(0x80 | (u & 63));
		else if (u < 0x10000)
			r += (char)(0xE0 | u >> 12), r += (char)(0x80 | (u >> 6 & 63)), r += (char)(0x80 | (u & 63));
		else
			r += (char)(0xF0 | u >> 18), r += (char)(0x80 | (u >> 12 & 63)), r += (char)(0x80 | (u >> 6 & 63)),
				r += (char)(0x80 | (u & 63));
	}
	env->ReleaseStringChars(s, c);
	return r;
}

jstring jret(JNIEnv *env, const std::string &s)
{
	std::vector<jchar> u;
	for (size_t i = 0; i < s.size();) {
		unsigned char b = s[i];
		unsigned cp;
		int len = b < 0x80 ? 1 : b < 0xE0 ? 2 : b < 0xF0 ? 3 : 4;
		cp = len == 1 ? b : len == 2 ? b & 31 : len == 3 ? b & 15 : b & 7;
		for (int k = 1; k < len && i + k < s.size(); k++)
			cp = cp << 6 | (s[i + k] & 63);
		i += len;
		if (cp >= 0x10000)
			u.push_back(0xD800 + ((cp - 0x10000) >> 10)), u.push_back(0xDC00 + ((cp - 0x10000) & 1023));
		else
			u.push_back(cp);
	}
	return env->NewString(u.data(), u.size());
}

static std::string convert(const std::string &s, const char *to, const char *from)
{
	iconv_t cd = iconv_open(to, from);
	if (cd == (iconv_t)-1)
		return s;
	std::string out(s.size() * 4 + 4, '\0');
	char *in = (char *)s.data(), *o = &out[0];
	size_t inLeft = s.size(), outLeft = out.size();
	while (inLeft > 0 && iconv(cd, &in, &inLeft, &o, &outLeft) == (size_t)-1) {
		if (inLeft == 0 || outLeft == 0)
			break;
		in++, inLeft--; // skip a byte the code page cannot convert
	}
	iconv_close(cd);
	out.resize(out.size() - outLeft);
	return out;
}

std::string field(const std::string &s, int n)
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

bool number(const std::string &s, double &v)
{
	char *e;
	v = strtod(s.c_str(), &e);
	return !s.empty() && *e == 0 && std::isfinite(v);
}

std::string fromCodePage(const std::string &s)
{
	return convert(s, "UTF-8", gCodePage.c_str());
}

std::string toCodePage(const std::string &s)
{
	return convert(s, (gCodePage + "//TRANSLIT").c_str(), "UTF-8");
}

std::string toTextField(const std::string &s)
{
	std::string r = toCodePage(s);
	for (char &c : r)
		c = c == ',' ? '\xD1' : c == '\r' || c == '\n' ? ' ' : c;
	return r;
}

std::string fromTextField(std::string s)
{
	for (char &c : s)
		c = c == '\xD1' ? ',' : c;
	return fromCodePage(s);
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_setTimeZone(JNIEnv *env, jclass, jstring tz)
{
	LOCK;
	gTimeZone = jstr(env, tz);
	return 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_SdAppPath(JNIEnv *env, jclass, jstring app, jstring internal, jstring maps,
														jstring data)
{
	LOCK;
	gAppPath = jstr(env, app);
	gInternalPath = jstr(env, internal);
	gMapPath = jstr(env, maps);
	gDataPath = jstr(env, data);
	return 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_InitializeCPPcode(JNIEnv *env, jclass, jstring id1, jstring idMain,
																jstring idGmail, jstring idSim, jstring idSerial,
																jstring idAndroid, jstring idModel)
{
	LOCK;
	gDeviceIds.clear();
	for (jstring s : {id1, idMain, idGmail, idSim, idSerial, idAndroid, idModel})
		gDeviceIds += jstr(env, s) + "|";
	return 0;
}

// The licence check: the program has no licence, so every stored or entered code is refused.
JNIEXPORT jboolean JNICALL Java_VelreLia_Main_cLib_CheckWpFileExists(JNIEnv *, jclass, jstring, jstring, jint, jint)
{
	return JNI_FALSE;
}

// Licence probes: never the registered answers.
JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_SetUTM(JNIEnv *, jclass, jint)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_SetLatLon(JNIEnv *, jclass, jint)
{
	return 0;
}

// Device code shown on the registration and About screens: a hash of the device ids.
JNIEXPORT jstring JNICALL Java_VelreLia_Main_cLib_getSizeCode(JNIEnv *env, jclass)
{
	LOCK;
	unsigned h = 2166136261u;
	for (unsigned char c : gDeviceIds)
		h = (h ^ c) * 16777619u;
	char b[16];
	snprintf(b, sizeof b, "%04X-%04X", h >> 16, h & 0xFFFF);
	return jret(env, b);
}

JNIEXPORT jboolean JNICALL Java_VelreLia_Main_cLib_CheckIfSdExists(JNIEnv *, jclass)
{
	LOCK;
	struct stat st;
	return stat(gAppPath.c_str(), &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_setExitPaint(JNIEnv *, jclass, jboolean b)
{
	gExitPaint = b;
	return 0;
}

// The argument is the settings label, such as "Windows CP1252 - West European Latin".
JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_SetDataFileCodepage(JNIEnv *env, jclass, jstring label)
{
	LOCK;
	std::string s = jstr(env, label);
	size_t p = s.find("CP");
	gCodePage = "CP1252";
	if (p != std::string::npos) {
		size_t e = p + 2;
		while (e < s.size() && isdigit((unsigned char)s[e]))
			e++;
		if (e > p + 2)
			gCodePage = s.substr(p, e - p);
	}
}

// The 128x128 RGB_565 "loading" tile.
JNIEXPORT void JNICALL Java_VelreLia_Main_cLib_SetLoadTile(JNIEnv *env, jclass, jobject buf)
{
	LOCK;
	unsigned short *p = (unsigned short *)env->GetDirectBufferAddress(buf);
	jlong n = env->GetDirectBufferCapacity(buf);
	if (p && n > 0)
		gLoadTile.assign(p, p + n);
}

JNIEXPORT jint JNICALL Java_VelreLia_Main_cLib_allocNativeMemoryBlock(JNIEnv *, jclass, jlong size)
{
	LOCK;
	free(gMemoryBlock);
	gMemoryBlock = size > 0 ? malloc(size) : nullptr;
	return gMemoryBlock != nullptr;
}
