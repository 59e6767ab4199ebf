/*
 * Plays the final mix video from Storage in a VideoView and ties it to the base fragment's
 * seek-bar and playback callbacks. onCreateView sets the path and the prepared listener.
 * onPrepared records the duration, installs the completion listener and calls startPlayback, which
 * posts StartPlaybackRunnable on the handler created in setUpFields. onPause saves the position
 * and detaches the listener; onResume seeks back and stays paused, re-attaching the listener only
 * if preparation has not happened. Seek-bar drags pause the video and resume it only if it was
 * playing when the touch began.
 */
package com.valdara.karaoke.lib;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

public class FinalScreenVideoFragment extends FinalScreenBaseFragment implements MediaPlayer.OnPreparedListener {
    /**
     * Created in setUpFields, so startPlayback, onPause and onDestroy rely on setUpFields having
     * run first.
     */
    private Handler handler;
    private Runnable startPlaybackRunnable;
    /**
     * Position in milliseconds, captured in onPause and restored in onResume.
     */
    private int savedPosition;
    /**
     * Set once onPrepared runs; after that, onResume no longer re-attaches the prepared listener.
     */
    private boolean prepared;
    /**
     * Whether playback was already paused when a drag began, so onStopTrackingTouch restarts only
     * video that was playing.
     */
    private boolean wasPausedBeforeTouch;

    VideoView videoView;

    public static FinalScreenVideoFragment newInstance() {
        return new FinalScreenVideoFragment();
    }

    public FinalScreenVideoFragment() {
        super();

        // The runnable keeps this fragment and reads its videoView only when it runs.
        this.startPlaybackRunnable = new StartPlaybackRunnable(this);
    }

    @Override
    protected void stopPlayback() {
        super.stopPlayback();
        videoView.pause();
    }

    @Override
    protected void startPlayback() {
        super.startPlayback();
        // A zero delay still defers start to a later handler turn. onPause and onDestroy remove
        // the posted runnable.
        handler.postDelayed(this.startPlaybackRunnable, 0l);
    }

    @Override
    protected void setUpFields() {
        super.setUpFields();

        handler = new Handler();
    }

    @Override
    long getPlaybackPosition() {
        // Milliseconds from the VideoView, or 0 before the view has been created.
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);

        // After the clip ends it rewinds to the start and stays paused.
        videoView.pause();
        videoView.seekTo(0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        videoView = (VideoView) view.findViewById(R.id.vv__frag_sing_final_screen__video);
        videoView.setOnPreparedListener(this);
        // Preparation is asynchronous; onPrepared fires once the file at Storage.getFinalMixFile
        // is ready.
        videoView.setVideoPath(Storage.getFinalMixFile().getAbsolutePath());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler.removeCallbacks(startPlaybackRunnable);

        videoView.setOnPreparedListener(null);
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();

        handler.removeCallbacks(startPlaybackRunnable);

        videoView.setOnPreparedListener(null);

        // Captured after the prepared listener is detached; onResume seeks back to it.
        savedPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        float screenWidth = getResources().getDisplayMetrics().widthPixels;

        float videoAspect = (float) videoWidth / videoHeight;
        float newVideoHeight = screenWidth / videoAspect;

        float heightDiff = getResources().getDisplayMetrics().heightPixels - newVideoHeight;
        int marginFromVideoTop = (int) (heightDiff * 0.5);

        // Inherited duration in milliseconds, used to map seek-bar progress to a video position.
        duration = mp.getDuration();

        videoView.setOnCompletionListener(this);

        startPlayback();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Multiplying by 1.0 forces floating-point division. For example, progress 250 with
            // maxProgress 1000 and duration 200000 seeks to 50000.
            videoView.seekTo((int) ((progress * 1.0 / maxProgress) * duration));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!prepared)
            videoView.setOnPreparedListener(this);

        // Restores the saved position but leaves the video paused.
        videoView.seekTo(savedPosition);
        videoView.pause();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        wasPausedBeforeTouch = !videoView.isPlaying();

        if (!wasPausedBeforeTouch)
            videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress 30 on a bar of max 100 gives widthFactor 0.3; with a 60000 ms duration that
        // seeks to 18000.
        float widthFactor = seekBar.getProgress() * 1f / seekBar.getMax();
        int newLocation = (int) (widthFactor * duration);

        // Math.max keeps the seek target from going below 0.
        videoView.seekTo(Math.max(0, newLocation + 0));

        if (!wasPausedBeforeTouch)
            videoView.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
