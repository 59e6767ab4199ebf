package com.valdara.karaoke.lib;

import android.view.View;

class RecordingStarter implements Runnable {
    final SingFragment owner;

    RecordingStarter(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Mic gain is 100 when useCamera is set and 0 otherwise, the same mapping as
        // onVocalToggled.
        owner.engine.setMicGain(owner.useCamera ? 100f : 0f);
        long duration;
        // Odd modes hide the video and start singing. Even modes show the video and start playback
        // into it. Any other mode throws.
        switch(owner.activity.getOperationMode()) {
            case 1:
            case 3:
            case 5:
            case 7:
                owner.videoView.setVisibility(View.INVISIBLE);
                duration = owner.engine.startSinging();
                break;
            case 2:
            case 4:
            case 6:
            case 8:
                owner.videoView.setVisibility(View.VISIBLE);
                duration = owner.engine.startPlayback(owner.videoView);
                break;
            default:
                throw new RuntimeException("Unsupported operation mode[" + owner.activity.getOperationMode() + "]");
        }

        if (owner.activity.withVideoRecording) {
            // A recording failure is only printed, and the rest of the setup still runs.
            try {
                owner.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            owner.playPauseButton.setVisibility(View.VISIBLE);
        }
        owner.settingsButton.setVisibility(View.VISIBLE);
        // The song length drives the progress bar.
        owner.activity.setDurationMs(owner.engine.getTotalTimeMs());
        owner.playing = true;
        owner.activity.setTimeoutMs(2000);

    }
}
