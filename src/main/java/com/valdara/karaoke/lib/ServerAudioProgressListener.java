/*
 * Forwards every engine load progress value unchanged to the owning task, which squares it into
 * the loading bar weight.
 */
package com.valdara.karaoke.lib;

class ServerAudioProgressListener implements IApuListener.Progress {

    final PreSingFragment.ProcessTask task;

    ServerAudioProgressListener(PreSingFragment.ProcessTask pTask) {
        task = pTask;
    }

    @Override
    public void onProgress(double pProgress) {
        task.postProgress(pProgress);
    }
}
