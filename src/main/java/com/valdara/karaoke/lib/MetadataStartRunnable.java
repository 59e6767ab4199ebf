/*
 * Publishes a progress of 0.0 for a local metadata task, which resets the loading bar before the
 * engine load begins.
 */
package com.valdara.karaoke.lib;

class MetadataStartRunnable implements Runnable {

    final PreSingFragment.LocalMetadataTask task;

    MetadataStartRunnable(PreSingFragment.LocalMetadataTask pTask) {
        task = pTask;
    }

    @Override
    public void run() {
        task.postProgress(0.0);
    }
}
