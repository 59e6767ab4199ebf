/*
 * JNI entry points for the native karaoke library, covering GL rendering, session setup, sample
 * processing, scoring timings, delay offsets and user mixing. Each method is declared native, and
 * JNI binds it by class, name and signature to a function in the loaded library. Renaming or
 * changing the parameters of any method here therefore breaks that binding at call time.
 */
package com.valdara.karaoke.lib;

import android.content.Context;

import java.nio.ShortBuffer;

final class Native {

    static {
        System.loadLibrary("valdara-karaoke");
    }

    /**
     * These three mirror the GLSurfaceView.Renderer callbacks and are called from SKIView's
     * renderer on the GL thread.
     */
    static native void onSurfaceCreated();
    static native void onSurfaceChanged(final int width, final int height);
    static native void onDrawFrame(final int playPosition);
    static native void toggleLyricsLanguage();

    static native int helloJni(final int a, final int b);

    static native int init(
            final Context context,
            final int[] metrics,
            final int[] prefs);

    static native int initSingSession(
            final String metaPath,
            final int[] singerId,
            final String[] singerNames,
            final int[] singerAge,
            final String[] singerGender);

    static native int setSelectedSingerIndices(final int[] selectedSingersInAuditionRound);

    static native int startNewSingAttempt();

    static native int getSungVDurationMilliSec();

    static native int getTotalTimeMilliSec();

    /**
     * The caller passes both the sample buffer and a size count.
     */
    static native int processSamples(final ShortBuffer data, final int size);

    static native int endSingingSession();
    static native int stopSingAttempt();

    /**
     * offsetCfg and the flags let the caller set up a mix of audio alone or of audio with video.
     */
    static native int initUserMix(final String audPath,
                                  final String vidPath,
                                  final String meta,
                                  final String outputPath,
                                  final boolean doVideoMixingAsWell,
                                  final float mixVolFactor,
                                  final int[] offsetCfg);

    static native int getDelayOffsetMilliSec(final float[] delayFloat);

    static native int setDelayOffsetMilliSec(final float delay);

    static native int doUserMix(final String outputMixPath,
                                final int startTime,
                                final int endTime,
                                final boolean doVideoMixingOnly);

    static native int endUserMix();

    static native int writeRecentTpeToFile(final String path);

    static native int getTotalRecordingDurationMilliSec();
}
