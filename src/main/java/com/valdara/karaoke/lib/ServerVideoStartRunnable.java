/*
 * Publishes a progress of 0.0 for a server video task, which resets its loading bar before the
 * metadata request.
 */
package com.valdara.karaoke.lib;

class ServerVideoStartRunnable implements Runnable {

    final PreSingFragment.ServerVideoTask task;

    ServerVideoStartRunnable(PreSingFragment.ServerVideoTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
