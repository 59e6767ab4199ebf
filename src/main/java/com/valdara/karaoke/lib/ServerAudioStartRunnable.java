/*
 * Publishes a progress of 0.0 for any process task, resetting the bar between the download and the
 * session load.
 */
package com.valdara.karaoke.lib;

class ServerAudioStartRunnable implements Runnable {

    final PreSingFragment.ProcessTask task;

    ServerAudioStartRunnable(PreSingFragment.ProcessTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
