/*
 * Publishes a progress of 0.0 for a local video task, which resets its loading bar before the
 * session load.
 */
package com.valdara.karaoke.lib;

class VideoStartRunnable implements Runnable {

    final PreSingFragment.LocalVideoTask task;

    VideoStartRunnable(PreSingFragment.LocalVideoTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
