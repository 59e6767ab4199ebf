/*
 * Hands callbacks to the single IApuListener that setListener stores, turning raw numbers into
 * client-facing values on the way: a feedback index becomes a message string, and four score
 * floats become a Score. All state is static, so every caller shares one listener and one pair of
 * sessions. setListener must run before any callback arrives, and setSessions before a completed
 * song ends. onSongOut is the only method that does more than forward a call.
 */
package com.valdara.karaoke.lib;

/* This is to redirect calls from apu to client. */
final class ApuListenerDelegater {
    private static IApuListener listener;
    private static SessionStopper songSession;
    private static ScoringSession scoring;

    /**
     * Indexed directly by the res argument of onFeedBackMessage, which runs from 0 to 3; for
     * example, res 2 yields "Good going!".
     */
    private final static String[] feedbackMessages = {
            "C'mon focus!",
            "You can do better!",
            "Good going!",
            "Awesome singing!",
    };
    /**
     * One of these three remarks is attached to each finished song by onSongOut.
     */
    private static final String[] expertComments = {
        "You neet training on basic notes.",
        "Try singing this song on a lower key.",
        "Please use earphones while singing."
    };

    static void setListener(IApuListener externalListener) {
        listener = externalListener;
    }

    /**
     * Stores both sessions together; onSongOut later needs songSession when a song ends completed.
     */
    static void setSessions(SessionStopper song, ScoringSession scoring) {
        ApuListenerDelegater.songSession = song;
        ApuListenerDelegater.scoring = scoring;
    }

    public static void onFeedBackMessage(int res) {
        listener.onFeedbackMessage(feedbackMessages[res]);
    }

    public static void onOctaveChanged(int octave) {
        listener.onOctaveChanged(octave);
    }

    public static void onOctaveLatched(int octave) {
        listener.onOctaveLatched(octave);
    }

    /**
     * The four floats fill the Score fields in constructor order, so si becomes the sur score and
     * to becomes the total.
     */
    public static void onScore(int singerIndex, float si, float ex, float ba, float to) {
        final Score score = new Score(si, ex, ba, to);
        listener.onScore(singerIndex, score);
    }

    public static void onSingCue(int cue, float d) {
        listener.onSingCue(cue, d);
    }

    public static void onSingerAlert(int alert) {
        listener.onSingerAlert(alert);
    }

    public static void onSongOut(boolean completed, float si, float ex, float ba, float to) {
        // The song session is stopped only when the song ran to completion; the score is still
        // built and delivered either way.
        if (completed) {
            songSession.stopSession();
        }

        final Score score = new Score(si, ex, ba, to);
        // Math.random() lies in [0, 1), so the product lies in [0, 3) and truncates to 0, 1 or 2;
        // for example, 0.7 gives 2.1 and then 2, one valid index into expertComments.
        int position = (int) (3 * Math.random());
        listener.onSongComplete(score, expertComments[position]);
    }

    public static void onUnexpectedError(int errorCode) {
        listener.onUnexpectedError(errorCode);
    }

    /**
     * The switch status is received and then dropped, and nothing is forwarded to the listener.
     */
    public static void onVocalSwitch(boolean status) {
    }
}
