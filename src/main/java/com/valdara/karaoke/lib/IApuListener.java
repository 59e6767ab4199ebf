/*
 * The callback contract through which scoring, cue, alert, completion and error events reach the
 * client, each one with typed arguments.
 */
package com.valdara.karaoke.lib;

public interface IApuListener {
    /**
     * Reports progress as a double amount.
     */
    interface Progress {
        void onProgress(double amount);
    }
    void onFeedbackMessage(String message);
    void onOctaveChanged(int octave);
    void onOctaveLatched(int octave);
    void onScore(int singerIndex, Score score);
    void onSingCue(int cue, float progress);
    void onSingerAlert(int indicator);
    void onSongComplete(Score score, String comment);
    void onUnexpectedError(int errorCode);
}
