/*
 * Publishes a progress of 0.0 for a server audio task, which resets its loading bar before work
 * starts.
 */
package com.valdara.karaoke.lib;

class AudioStartRunnable implements Runnable {

    final PreSingFragment.ServerAudioTask task;

    AudioStartRunnable(PreSingFragment.ServerAudioTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
