/*
 * Posted by FinalScreenVideoFragment.startPlayback; when the handler runs it, it starts the
 * fragment's VideoView, reading the videoView field at run time.
 */
package com.valdara.karaoke.lib;

class StartPlaybackRunnable implements Runnable {
    final FinalScreenVideoFragment videoFragment;

    StartPlaybackRunnable(FinalScreenVideoFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    @Override
    public void run() {
        this.videoFragment.videoView.start();
    }
}
