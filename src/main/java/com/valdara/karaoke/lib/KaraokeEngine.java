package com.valdara.karaoke.lib;

import android.content.Context;
import android.widget.VideoView;

import java.util.List;

/**
 * Lifecycle: init, then loadSingSession or loadSingSessionSplit, then selectSingers, then
 * startSinging or startPlayback. Calls made in the wrong state mostly return without effect.
 */
interface KaraokeEngine {
	/**
	 * should be always first method to be called with context
	 */
	void init(Context context, String workingDirPath);

	long startPlayback(VideoView videoView);

	void stop();

	void setMicGain(float value);

	void writeRecordingMetadata(String filename) throws Exception;

	void doUserMix(String filename, int v1StartMilliSec, int v1EndMilliSec,
				   boolean modFlag) throws Exception;

	void loadSingSession(String filename, String zipFileUri,
						 IApuListener.Progress progressListener, IApuListener apuListener) throws Exception;

	void selectSingers(int[] singerIndices);

	void endSinging();

	/**
	 * Returns the mix length in milliseconds reported by the native mixer.
	 */
	int generateMix(boolean generateMixForSplitSession) throws Exception;

	/**
	 * @return -1 if it can not be invoked from current state
	 */
	long startSinging();

	void pause();

	void resume();

	void finishAttempt();

	void loadSingSessionSplit(String filename, String zipFileUri,
							  IApuListener.Progress progressListener, IApuListener apuListener) throws Exception;

	void setDelayOffset(float millisecond);

	/**
	 * @return null if it can not be invoked from current state, otherwise
	 * possibly empty list
	 */
	List getSingers();

	/**
	 * Returns 0 until singing or playback starts.
	 */
	long getPlaybackPosition();

	/**
	 * @return -1 if it can not be invoked from current state
	 */
	int getTotalTimeMs();

	/**
	 * @return -1 if it can not be invoked from current state
	 */
	int getTotalRecordingDurationMs();

	/**
	 * @return -1 if it can not be invoked from current state
	 */
	int getSungDurationMs();

	float getDelayOffset();

	void endUserMix();
}
