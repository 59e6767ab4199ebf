/*
 * Forwards every engine load progress value unchanged from a local video task to its loading bar.
 */
package com.valdara.karaoke.lib;

class VideoProgressListener implements IApuListener.Progress {

    final PreSingFragment.LocalVideoTask task;

    VideoProgressListener(PreSingFragment.LocalVideoTask pTask) {
        task = pTask;
    }

    @Override
    public void onProgress(double pProgress) {
        task.postProgress(pProgress);
    }
}
