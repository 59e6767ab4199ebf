package com.valdara.karaoke.lib;

/**
 * Updates the time text and seek bar, then reschedules itself every 50 ms.
 */
class PlaybackProgressUpdater implements Runnable {
    final FinalScreenBaseFragment owner;

    PlaybackProgressUpdater(FinalScreenBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        long currentTime = owner.getPlaybackPosition();
        String time = TimeFormatter.format(currentTime);
        owner.currentTimeView.setText(time);

        // This guard skips the seek bar update while duration is 0, avoiding division by zero.
        if(0 < owner.duration) {
            float seekLength = currentTime*1.0f/owner.duration;
            owner.seekBar.setProgress((int)(seekLength * owner.maxProgress));
        }

        owner.handler.postDelayed(owner.progressUpdater, 50);
    }
}
