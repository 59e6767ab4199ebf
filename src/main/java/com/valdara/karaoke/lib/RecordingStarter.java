package com.valdara.karaoke.lib;

import android.view.View;
import android.widget.Toast;

class RecordingStarter implements Runnable {
    final SingFragment owner;

    RecordingStarter(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Mic gain is 100 when vocalOn is set and 0 otherwise, the same mapping as
        // onVocalToggled.
        owner.engine.setMicGain(owner.vocalOn ? 100f : 0f);
        long startTime;
        // Odd modes hide the video and start singing. Even modes show the video and start playback
        // into it. Any other mode throws.
        switch(owner.activity.getOperationMode()) {
            case 1:
            case 3:
            case 5:
            case 7:
                owner.videoView.setVisibility(View.INVISIBLE);
                startTime = owner.engine.startSinging();
                break;
            case 2:
            case 4:
            case 6:
            case 8:
                owner.videoView.setVisibility(View.VISIBLE);
                startTime = owner.engine.startPlayback(owner.videoView);
                break;
            default:
                throw new RuntimeException("Unsupported operation mode[" + owner.activity.getOperationMode() + "]");
        }
        // -1 means the take could not start, as when the voice file cannot be written.
        if (-1 == startTime)
            Toast.makeText(owner.activity, "Sorry. The recording could not start.", Toast.LENGTH_LONG).show();

        if (owner.activity.withVideoRecording) {
            // If the camera cannot record, the user is told and the take goes on as audio only.
            try {
                owner.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
                owner.activity.withVideoRecording = false;
                owner.playPauseButton.setVisibility(View.VISIBLE);
                Toast.makeText(owner.activity, "The camera could not record: the take is audio only", Toast.LENGTH_LONG).show();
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
