/* Stand-in for the eye tracker's native library behind EyeLink.java (a tracker in dummy mode):
   connection, data file, recording, generated samples and calibration callbacks. */
#include <jni.h>
#include <arpa/inet.h>
#include <stdio.h>
#include <string.h>
#include <strings.h>
#include <math.h>
#include <time.h>

#define PKG "cyvavo/engine/controls/eyetracking/srresearch/"
#define FN(name) Java_cyvavo_engine_controls_eyetracking_srresearch_EyeLink_##name
#define MISSING (-32768)
#define SAMPLE_LEFT 0x8000
#define TRACKER_VERSION 3
#define SOFTWARE_VERSION "4.56"

static int connected, recording, linkSamples, fileOpen;
static FILE *dataFile;  /* the file as the host keeps it, kept after closing until received */
static char dataFileName[260];
static int screenW = 1024, screenH = 768;
static jobject calibration;

static jlong now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void sleepMs(int ms) {
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

static void record(const char *kind, const char *text) {
    if (fileOpen)
        fprintf(dataFile, "%s\t%lld%s%s\n", kind, (long long)now(), *text ? " " : "", text);
}

JNIEXPORT jint JNICALL FN(elOpenEyelinkConnection)(JNIEnv *env, jclass c, jint mode) {
    connected = mode != -1;
    return 0;
}

JNIEXPORT jint JNICALL FN(elEyelinkDummyOpen)(JNIEnv *env, jclass c) {
    connected = 1;
    return 0;
}

JNIEXPORT void JNICALL FN(elSetOfflineMode)(JNIEnv *env, jclass c) {
    recording = 0;
}

JNIEXPORT jint JNICALL FN(elSetEyelinkAddress)(JNIEnv *env, jclass c, jstring address) {
    struct in_addr a;
    const char *s = (*env)->GetStringUTFChars(env, address, NULL);
    int ok = inet_pton(AF_INET, s, &a) == 1;
    (*env)->ReleaseStringUTFChars(env, address, s);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(elEyelinkIsConnected)(JNIEnv *env, jclass c) {
    return connected;
}

/* Copies the host's data file (src, or the last opened one when empty) to dest, or into dest when
   destIsPath; returns the size copied. */
JNIEXPORT jint JNICALL FN(elReceiveDataFile)(JNIEnv *env, jclass c, jstring src, jstring dest, jboolean destIsPath) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
    char path[1024], buf[4096];
    int size = -1;
    size_t n;
    FILE *out;
    if (connected && dataFile && (!*s || !strcasecmp(s, dataFileName))) {
        if (destIsPath)
            snprintf(path, sizeof path, "%s/%s", d, dataFileName);
        else
            snprintf(path, sizeof path, "%s", *d ? d : dataFileName);
        if ((out = fopen(path, "wb"))) {
            fflush(dataFile);
            rewind(dataFile);
            for (size = 0; (n = fread(buf, 1, sizeof buf, dataFile)) > 0; size += n)
                fwrite(buf, 1, n, out);
            fseek(dataFile, 0, SEEK_END);
            fclose(out);
        }
    }
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dest, d);
    return size;
}

JNIEXPORT jint JNICALL FN(elStartRecording)(JNIEnv *env, jclass c, jboolean fileSamples, jboolean fileEvents, jboolean link_samples, jboolean linkEvents) {
    if (!connected)
        return -1;
    recording = 1;
    linkSamples = link_samples;
    record("START", "LEFT");
    return 0;
}

JNIEXPORT void JNICALL FN(elStopRecording)(JNIEnv *env, jclass c) {
    if (recording)
        record("END", "");
    recording = 0;
}

JNIEXPORT void JNICALL FN(elCloseEyelinkConnection)(JNIEnv *env, jclass c) {
    connected = recording = 0;
}

JNIEXPORT jint JNICALL FN(elCloseDataFile)(JNIEnv *env, jclass c) {
    if (!fileOpen)
        return -1;
    fileOpen = 0;
    return 0;
}

/* The host takes DOS-style names: at most 8 characters before the extension. */
JNIEXPORT jint JNICALL FN(elOpenDataFile)(JNIEnv *env, jclass c, jstring filename) {
    const char *s = (*env)->GetStringUTFChars(env, filename, NULL);
    const char *dot = strchr(s, '.');
    size_t base = dot ? (size_t)(dot - s) : strlen(s);
    int result = -1;
    if (connected && base > 0 && base <= 8 && strlen(s) < sizeof dataFileName) {
        if (dataFile)
            fclose(dataFile);
        dataFile = tmpfile();
        fileOpen = dataFile != NULL;
        strcpy(dataFileName, s);
        result = fileOpen ? 0 : -1;
    }
    (*env)->ReleaseStringUTFChars(env, filename, s);
    return result;
}

JNIEXPORT void JNICALL FN(elSendMessage)(JNIEnv *env, jclass c, jstring message) {
    const char *s = (*env)->GetStringUTFChars(env, message, NULL);
    if (connected)
        record("MSG", s);
    (*env)->ReleaseStringUTFChars(env, message, s);
}

/* Of the commands, only the screen size matters here: gaze and targets are placed on it. */
JNIEXPORT void JNICALL FN(elSendCommand)(JNIEnv *env, jclass c, jstring command) {
    const char *s = (*env)->GetStringUTFChars(env, command, NULL);
    int l, t, r, b;
    if (sscanf(s, " screen_pixel_coords = %d %d %d %d", &l, &t, &r, &b) == 4 && r > l && b > t) {
        screenW = r - l + 1;
        screenH = b - t + 1;
    }
    (*env)->ReleaseStringUTFChars(env, command, s);
}

/* Calls a static method of the kept calibration object's class; false when the hook is gone or
   Java threw. */
static int callBack(JNIEnv *env, const char *name, const char *sig, int x, int y) {
    if (!calibration)
        return 0;
    jclass cls = (*env)->GetObjectClass(env, calibration);
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m)
        (*env)->CallStaticVoidMethod(env, cls, m, (jshort)x, (jshort)y);
    (*env)->DeleteLocalRef(env, cls);
    return !(*env)->ExceptionCheck(env);
}

static int showTarget(JNIEnv *env, int x, int y, const char *beep) {
    return callBack(env, "clearCalDisplay", "()V", 0, 0)
        && callBack(env, "drawCalTarget", "(SS)V", x, y)
        && callBack(env, beep, "()V", 0, 0)
        && (sleepMs(250), callBack(env, "eraseCalTarget", "()V", 0, 0));
}

/* A five-point calibration, each target held for a quarter second: the centre, then top, bottom, left and right at 10% from the edges. */
JNIEXPORT jint JNICALL FN(elDoTrackerSetup)(JNIEnv *env, jclass c) {
    int cx = screenW / 2, cy = screenH / 2, dx = screenW * 4 / 10, dy = screenH * 4 / 10;
    int xs[] = { cx, cx, cx, cx - dx, cx + dx }, ys[] = { cy, cy - dy, cy + dy, cy, cy };
    if (!connected || !calibration)
        return -1;
    for (int i = 0; i < 5; i++)
        if (!showTarget(env, xs[i], ys[i], "calTargetBeep"))
            return -1;
    return 0;
}

JNIEXPORT jint JNICALL FN(elDoDriftCorrect)(JNIEnv *env, jclass c, jint x, jint y, jboolean draw, jboolean allowSetup) {
    if (!connected || (draw && !calibration))
        return -1;
    if (draw && !showTarget(env, x, y, "dcTargetBeep"))
        return -1;
    return 0;
}

JNIEXPORT jint JNICALL FN(elGetTrackerVersion)(JNIEnv *env, jclass c) {
    return connected ? TRACKER_VERSION : 0;
}

JNIEXPORT jstring JNICALL FN(elGetTrackerVersionString)(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, connected ? "EYELINK DUMMY " SOFTWARE_VERSION : "");
}

JNIEXPORT void JNICALL FN(elPumpDelay)(JNIEnv *env, jclass c, jint millis) {
    sleepMs(millis);
}

JNIEXPORT jint JNICALL FN(elSendKeyButton)(JNIEnv *env, jclass c, jint keycode, jint mods) {
    return connected ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(elGetEyesAvailable)(JNIEnv *env, jclass c) {
    return recording ? 0 : -1;  /* left eye */
}

/* The left eye's gaze circles the screen centre once every 2 s; the right eye is missing. */
static jobject newestSample(JNIEnv *env, const char *cls, float *gx, float *gy, float *pa) {
    jlong t = now();
    double a = (t % 2000) * 2 * M_PI / 2000;
    jclass k;
    jobject o;
    if (!connected || !recording || !linkSamples)
        return NULL;
    gx[0] = roundf(screenW / 2 + screenH / 4 * cos(a));
    gy[0] = roundf(screenH / 2 + screenH / 4 * sin(a));
    pa[0] = 900 + t % 200;
    gx[1] = gy[1] = MISSING;
    pa[1] = 0;
    k = (*env)->FindClass(env, cls);
    o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
    (*env)->SetLongField(env, o, (*env)->GetFieldID(env, k, "time", "J"), t);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "flags", "I"), SAMPLE_LEFT);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, k, "status", "I"), 0);
    return o;
}

static jobject field(JNIEnv *env, jobject o, const char *name, const char *sig) {
    jclass k = (*env)->GetObjectClass(env, o);
    return (*env)->GetObjectField(env, o, (*env)->GetFieldID(env, k, name, sig));
}

JNIEXPORT jobject JNICALL FN(elGetNewestSample)(JNIEnv *env, jclass c) {
    float gx[2], gy[2], pa[2];
    jobject o = newestSample(env, PKG "ISample", gx, gy, pa);
    if (o) {
        jint p[2] = { pa[0], pa[1] };
        jshort x[2] = { gx[0], gx[1] }, y[2] = { gy[0], gy[1] };
        (*env)->SetIntArrayRegion(env, field(env, o, "pa", "[I"), 0, 2, p);
        (*env)->SetShortArrayRegion(env, field(env, o, "gx", "[S"), 0, 2, x);
        (*env)->SetShortArrayRegion(env, field(env, o, "gy", "[S"), 0, 2, y);
    }
    return o;
}

JNIEXPORT jobject JNICALL FN(elGetNewestFloatSample)(JNIEnv *env, jclass c) {
    float gx[2], gy[2], pa[2];
    jobject o = newestSample(env, PKG "FSample", gx, gy, pa);
    if (o) {
        (*env)->SetFloatArrayRegion(env, field(env, o, "pa", "[F"), 0, 2, pa);
        (*env)->SetFloatArrayRegion(env, field(env, o, "gx", "[F"), 0, 2, gx);
        (*env)->SetFloatArrayRegion(env, field(env, o, "gy", "[F"), 0, 2, gy);
    }
    return o;
}

JNIEXPORT void JNICALL FN(elCreateHook)(JNIEnv *env, jclass c, jobject cal) {
    if (calibration)
        (*env)->DeleteGlobalRef(env, calibration);
    calibration = cal ? (*env)->NewGlobalRef(env, cal) : NULL;
}

JNIEXPORT void JNICALL FN(elRemoveHook)(JNIEnv *env, jclass c) {
    if (calibration)
        (*env)->DeleteGlobalRef(env, calibration);
    calibration = NULL;
}
