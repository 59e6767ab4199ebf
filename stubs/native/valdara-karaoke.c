/* Plain stand-in for the native karaoke engine: reads the song metadata, scores the microphone level, mixes WAV. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(r, n) JNIEXPORT r JNICALL Java_com_valdara_karaoke_lib_Native_##n
#define CALL(n, sig, ...) do { (*e)->CallStaticVoidMethod(e, d, (*e)->GetStaticMethodID(e, d, n, sig), __VA_ARGS__); \
    if ((*e)->ExceptionCheck(e)) return -1; } while (0)

static int length_ms, nsel = 1, alert, out_done, cnt[2], voiced[2];
static short *voice;
static long nvoice, cap, next_report;
static double energy, sum[2], best[2];
static float delay, factor = 1;
static char aud[4096];

F(void, onSurfaceCreated)(JNIEnv *e, jclass c) {}
F(void, onSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h) {}
F(void, onDrawFrame)(JNIEnv *e, jclass c, jint p) {}
F(void, toggleLyricsLanguage)(JNIEnv *e, jclass c) {}
F(jint, helloJni)(JNIEnv *e, jclass c, jint a, jint b) { return 0; }
F(jint, endSingingSession)(JNIEnv *e, jclass c) { return 0; }
F(jint, stopSingAttempt)(JNIEnv *e, jclass c) { return 0; }
F(jint, endUserMix)(JNIEnv *e, jclass c) { return 0; }
F(jint, getTotalTimeMilliSec)(JNIEnv *e, jclass c) { return length_ms; }
F(jint, getTotalRecordingDurationMilliSec)(JNIEnv *e, jclass c) { return nvoice / 16; }
F(jint, getSungVDurationMilliSec)(JNIEnv *e, jclass c) { return nvoice / 16; }
F(jint, setDelayOffsetMilliSec)(JNIEnv *e, jclass c, jfloat d) { delay = d; return 0; }
F(jint, getDelayOffsetMilliSec)(JNIEnv *e, jclass c, jfloatArray d) {
    (*e)->SetFloatArrayRegion(e, d, 0, 1, &delay);
    return 0;
}

F(jint, init)(JNIEnv *e, jclass c, jobject context, jintArray metrics, jintArray prefs) {
    jint p[2] = {16000, 2048};
    (*e)->SetIntArrayRegion(e, prefs, 0, 2, p);
    return 0;
}

F(jint, initSingSession)(JNIEnv *e, jclass c, jstring meta, jintArray stats, jobjectArray names, jintArray ids,
                         jobjectArray title) {
    const char *path = (*e)->GetStringUTFChars(e, meta, NULL);
    FILE *f = fopen(path, "r");
    (*e)->ReleaseStringUTFChars(e, meta, path);
    if (!f) return 1;
    char line[1024], *v;
    jint n = 0, id;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (!(v = strchr(line, '='))) continue;
        *v++ = 0;
        if (!strcmp(line, "title")) (*e)->SetObjectArrayElement(e, title, 0, (*e)->NewStringUTF(e, v));
        else if (!strcmp(line, "length")) length_ms = atoi(v);
        else if (!strcmp(line, "singer") && n < 2) {
            char *colour = strrchr(v, ',');
            *colour++ = 0;
            id = (jint) (0xFF000000u | strtoul(colour, NULL, 16));
            (*e)->SetObjectArrayElement(e, names, n, (*e)->NewStringUTF(e, v));
            (*e)->SetIntArrayRegion(e, ids, n++, 1, &id);
        }
    }
    fclose(f);
    jint s[3] = {length_ms, length_ms, n};
    (*e)->SetIntArrayRegion(e, stats, 0, 3, s);
    return 0;
}

F(jint, setSelectedSingerIndices)(JNIEnv *e, jclass c, jintArray indices) {
    nsel = (*e)->GetArrayLength(e, indices) > 1 ? 2 : 1;
    return 0;
}

F(jint, startNewSingAttempt)(JNIEnv *e, jclass c) {
    nvoice = alert = out_done = 0;
    energy = 0;
    next_report = 8000;
    memset(cnt, 0, sizeof cnt);
    memset(voiced, 0, sizeof voiced);
    memset(sum, 0, sizeof sum);
    memset(best, 0, sizeof best);
    return 0;
}

/* sur = mean level score, expression = share of voiced half-seconds, bonus = best half-second; all 0.3..1 */
static void scores(int who, float *r) {
    int n = cnt[who] ? cnt[who] : 1;
    r[0] = cnt[who] ? sum[who] / n : 0.3;
    r[1] = 0.3 + 0.7 * voiced[who] / n;
    r[2] = cnt[who] ? best[who] : 0.3;
    r[3] = (r[0] + r[1] + r[2]) / 3;
}

F(jint, processSamples)(JNIEnv *e, jclass c, jobject data, jint size) {
    short *s = (*e)->GetDirectBufferAddress(e, data);
    jclass d = (*e)->FindClass(e, "com/valdara/karaoke/lib/ApuListenerDelegater");
    float r[4];
    if (nvoice + size > cap) voice = realloc(voice, (cap = (nvoice + size) * 2) * sizeof *voice);
    memcpy(voice + nvoice, s, size * sizeof *voice);
    for (int i = 0; i < size; i++) energy += (double) s[i] * s[i];
    nvoice += size;
    if (nvoice >= next_report) {
        int who = nsel > 1 ? nvoice / 64000 % 2 : 0; /* duet parts take turns every 4 s */
        double ms = energy / 8000 / 32768 / 32768, score = 0.3 + 0.7 * (ms > 0.0625 ? 1 : ms * 16);
        if (next_report == 8000) CALL("onSingCue", "(IF)V", 0, 0.0);
        if (nsel > 1 && who != alert) CALL("onSingerAlert", "(I)V", alert = who);
        cnt[who]++;
        voiced[who] += ms > 0.0001;
        sum[who] += score;
        if (score > best[who]) best[who] = score;
        scores(who, r);
        CALL("onScore", "(IFFFF)V", who, r[0], r[1], r[2], r[3]);
        next_report += 8000;
        energy = 0;
    }
    if (!out_done && nvoice >= length_ms * 16L) {
        float t[4] = {0, 0, 0, 0};
        out_done = 1;
        for (int i = 0; i < nsel; i++) {
            scores(i, r);
            for (int k = 0; k < 4; k++) t[k] += r[k] / nsel;
        }
        CALL("onSongOut", "(ZFFFF)V", JNI_TRUE, t[0], t[1], t[2], t[3]);
    }
    return 0;
}

F(jint, initUserMix)(JNIEnv *e, jclass c, jstring audPath, jstring vidPath, jstring meta, jstring outputPath,
                     jboolean videoToo, jfloat mixVolFactor, jintArray offsetCfg) {
    const char *p = (*e)->GetStringUTFChars(e, audPath, NULL);
    snprintf(aud, sizeof aud, "%s", p);
    (*e)->ReleaseStringUTFChars(e, audPath, p);
    factor = mixVolFactor;
    return 0;
}

/* 16 kHz 16-bit stereo WAV: backing track x factor plus the voice samples kept by processSamples, delay ms later */
F(jint, doUserMix)(JNIEnv *e, jclass c, jstring outputPath, jint start, jint end, jboolean videoOnly) {
    const char *p = (*e)->GetStringUTFChars(e, outputPath, NULL);
    FILE *in = fopen(aud, "rb"), *out = fopen(p, "wb");
    (*e)->ReleaseStringUTFChars(e, outputPath, p);
    if (!in || !out) return 1;
    fseek(in, 0, SEEK_END);
    long frames = (ftell(in) - 44) / 4, d = (long) (delay * 16), n = frames > nvoice + d ? frames : nvoice + d;
    unsigned h[11] = {0x46464952, 36 + n * 4, 0x45564157, 0x20746d66, 16, 1 | 2 << 16, 16000, 64000, 4 | 16 << 16,
                      0x61746164, n * 4};
    fseek(in, 44, SEEK_SET);
    fwrite(h, 4, 11, out);
    for (long i = 0; i < n; i++) {
        short lr[2] = {0, 0};
        if (i < frames) fread(lr, 2, 2, in);
        for (int k = 0; k < 2; k++) {
            double v = lr[k] * factor + (i >= d && i - d < nvoice ? voice[i - d] : 0);
            lr[k] = v > 32767 ? 32767 : v < -32768 ? -32768 : v;
        }
        fwrite(lr, 2, 2, out);
    }
    fclose(in);
    fclose(out);
    return 0;
}

F(jint, writeRecentTpeToFile)(JNIEnv *e, jclass c, jstring path) {
    const char *p = (*e)->GetStringUTFChars(e, path, NULL);
    FILE *f = fopen(p, "w");
    (*e)->ReleaseStringUTFChars(e, path, p);
    if (!f) return 1;
    float r[4];
    fprintf(f, "length=%d\nrecorded=%ld\n", length_ms, nvoice / 16);
    for (int i = 0; i < nsel; i++) {
        scores(i, r);
        fprintf(f, "singer=%d\nsur=%.3f\nexpression=%.3f\nbonus=%.3f\ntotal=%.3f\n", i, r[0], r[1], r[2], r[3]);
    }
    fclose(f);
    return 0;
}
