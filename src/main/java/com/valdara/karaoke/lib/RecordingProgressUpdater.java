/*
 * Refreshes the recording screen by reposting itself every 50 ms. Each run shows the engine's
 * playback position as text and sets the loading view's layout weight to the elapsed fraction of
 * the song.
 */
package com.valdara.karaoke.lib;

import android.widget.LinearLayout;

class RecordingProgressUpdater implements Runnable {
    final SingFragment owner;

    RecordingProgressUpdater(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long currentTime = owner.engine.getPlaybackPosition();

        String time = TimeFormatter.format(currentTime);
        owner.currentTimeText.setText(time);
        // A position of 30000 ms in a song with durationMs of 120000 gives a weight of 0.25.
        double frac = (double) currentTime / owner.activity.durationMs;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) owner.loadingView.getLayoutParams();
        layoutParams.weight = (float) frac;
        owner.loadingView.setLayoutParams(layoutParams);
        owner.uiHandler.postDelayed(owner.progressUpdater, 50);
    }
}
