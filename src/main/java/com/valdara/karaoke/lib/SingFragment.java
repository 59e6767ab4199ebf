/*
 * Drives one take: onCreateView posts the recording start and the progress updater to uiHandler,
 * engine callbacks are posted to the same handler, and the pause dialog's save button leads to
 * export. The camera recorder, progress updater and engine pause state are shared between the
 * lifecycle methods and onClick, so startPostSing and onDestroy both stop the recorder and the
 * updater. Whether a pause dialog is open decides whether onResume restarts the engine.
 */
package com.valdara.karaoke.lib;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

/**
 * The singing screen: starts the take, shows time, scores and cues, and hands the finished take to
 * ExportTask.
 */
public class SingFragment extends Fragment implements IApuListener, View.OnClickListener {

    static String[] cueTexts = {"Sing!"};

    SingActivity activity;
    KaraokeEngine engine;
    File outputFile;
    ExportTask postSingTask;
    TextView singCueText, singerOneScore, singerTwoScore, currentTimeText;
    Animation cueAnimation, alertAnimation, waitAnimation;
    ValueAnimator singerOneScoreAnimator = new ValueAnimator(), singerTwoScoreAnimator = new ValueAnimator();
    int singerOneShownScore, singerTwoShownScore;
    boolean scoreBoxShown = true, vocalOn = true, playing;
    View scoreBoxContainer, playPauseButton, settingsButton, loadingView;
    SKIView skiView;
    VideoView videoView;
    CameraPreviewView cameraPreview;
    Handler uiHandler = new Handler();
    Runnable progressUpdater = new RecordingProgressUpdater(this);
    Dialog pauseDialog;
    private MediaRecorder recorder;

    public static SingFragment newInstance() {
        return new SingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SingActivity) getActivity();
        engine = activity.getSkiController();
        activity.setListener(this);
        outputFile = Storage.getUserMixFile();
        cueAnimation = AnimationUtils.loadAnimation(activity, R.anim.sing_cue);
        alertAnimation = AnimationUtils.loadAnimation(activity, R.anim.singer_alert);
        waitAnimation = AnimationUtils.loadAnimation(activity, R.anim.singer_wait);
        singerOneScoreAnimator.addUpdateListener(new ScoreAnimatorListener(this));
        singerTwoScoreAnimator.addUpdateListener(new SingerTwoScoreAnimatorListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sing, container, false);
        videoView = (VideoView) v.findViewById(R.id.vv__frag_sing__video_view);
        cameraPreview = (CameraPreviewView) v.findViewById(R.id.cpv__frag_sing__camera_preview);
        // The camera preview shows only when the activity records video.
        cameraPreview.setVisibility(activity.withVideoRecording ? View.VISIBLE : View.GONE);
        loadingView = v.findViewById(R.id.v__frag_sing__loading_progress);
        scoreBoxContainer = v.findViewById(R.id.ll__frag_sing__score_box_container);
        singerOneScore = (TextView) v.findViewById(R.id.tv__frag_sing__score_singer_1);
        singerTwoScore = (TextView) v.findViewById(R.id.tv__frag_sing__score_singer_2);
        // With fewer than two singers the second score box is hidden.
        if (activity.getSingers().size() < 2)
            v.findViewById(R.id.ll__frag_sing__singer_2_score_container).setVisibility(View.GONE);
        skiView = (SKIView) v.findViewById(R.id.skv_frag_sing__ski_view);
        ((TextView) v.findViewById(R.id.tv__frag_sing__title)).setText(activity.getSongTitle());
        ((TextView) v.findViewById(R.id.tv__frag_sing__total_time)).setText(TimeFormatter.format(engine.getTotalTimeMs()));
        currentTimeText = (TextView) v.findViewById(R.id.tv__frag_sing__current_time);
        singCueText = (TextView) v.findViewById(R.id.tv__frag_sing__sing_cue);
        settingsButton = v.findViewById(R.id.iv__frag_sing__settings);
        playPauseButton = v.findViewById(R.id.iv__frag_sing__play_pause);
        for (View b : new View[]{settingsButton, playPauseButton, v.findViewById(R.id.iv__frag_sing__close)})
            b.setOnClickListener(this);
        // Both are posted rather than run, so they run on a later pass of the handler's queue,
        // after this method has returned the view.
        uiHandler.post(new RecordingStarter(this));
        uiHandler.post(progressUpdater);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        skiView.onResume();
        // An open pause dialog means the user paused, so coming back to the app leaves the engine
        // paused until the dialog is answered.
        if (pauseDialog == null)
            engine.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        engine.pause();
        skiView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the repeating updater so it cannot run after the fragment is gone, then stops
        // any camera recording.
        uiHandler.removeCallbacks(progressUpdater);
        stopRecording();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the screen's buttons and the four pause-dialog buttons.
        int id = v.getId();
        if (id == R.id.iv__frag_sing__settings) {
            new SingSettingsDialog(new SettingsDialogListener(this), scoreBoxShown, activity.getOperationMode(), engine.getDelayOffset(), vocalOn)
                    .show(getFragmentManager(), "tagSingSettings");
        } else if (id == R.id.iv__frag_sing__play_pause) {
            // Pausing the engine and removing the updater freeze the screen while the dialog is
            // open.
            engine.pause();
            uiHandler.removeCallbacks(progressUpdater);
            pauseDialog = new Dialog(activity);
            pauseDialog.setContentView(R.layout.dialog_sing_pause);
            pauseDialog.setOnCancelListener(new StopOnCancelListener(this));
            for (int b : new int[]{R.id.tv__dialog_sing_pause__play, R.id.tv__dialog_sing_pause__save, R.id.tv__dialog_sing_pause__cancel, R.id.tv__dialog_sing_pause__retry})
                pauseDialog.findViewById(b).setOnClickListener(this);
            pauseDialog.show();
        } else if (id == R.id.tv__dialog_sing_pause__play) {
            // cancel, unlike dismiss, fires the cancel listener, so resuming goes through
            // StopOnCancelListener, as does Back.
            pauseDialog.cancel();
        } else if (id == R.id.iv__frag_sing__close) {
            activity.finish();
        } else {
            // Only the save, cancel and retry buttons reach here; dismiss skips the cancel
            // listener, and clearing pauseDialog lets onResume resume the engine again.
            pauseDialog.dismiss();
            pauseDialog = null;
            if (id == R.id.tv__dialog_sing_pause__cancel) {
                activity.finish();
                return;
            }
            // Both save and retry end the current attempt before leaving it.
            engine.finishAttempt();
            // Save exports the take; retry replaces this fragment with a new instance in the same
            // container.
            if (id == R.id.tv__dialog_sing_pause__save)
                startPostSing();
            else
                getFragmentManager().beginTransaction().replace(R.id.fl_sing_root_container, newInstance(), "tagFragSing").commit();
        }
    }

    void resumeSinging() {
        engine.resume();
        // Restarts the progress updater removed when the pause dialog opened.
        uiHandler.post(progressUpdater);
    }

    /**
     * Needs a camera already opened through CameraHelper; the preview starts on this fragment's
     * surface before recording begins.
     */
    void startRecording() throws Exception {
        SurfaceHolder holder = cameraPreview.getHolder();
        CameraHelper.setPreviewDisplay(holder);
        CameraHelper.startPreview();
        Camera camera = CameraHelper.getCamera();
        // The camera must be unlocked before MediaRecorder.setCamera can use it.
        camera.unlock();
        MediaRecorder r = new MediaRecorder();
        r.setCamera(camera);
        // MediaRecorder requires this order: source, output format, encoder, output file, then
        // prepare before start.
        r.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        r.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        r.setOutputFile(Storage.getCameraVideoFile().getAbsolutePath());
        r.setPreviewDisplay(holder.getSurface());
        r.prepare();
        r.start();
        // Stored only after start succeeds, so stopRecording never stops a recorder that did not
        // start.
        recorder = r;
    }

    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            // Clearing the field makes a second call, from onDestroy after startPostSing, do
            // nothing.
            recorder = null;
        }
    }

    void startPostSing() {
        uiHandler.removeCallbacks(progressUpdater);
        // The camera recorder is stopped first so its video file is finished before the export
        // runs.
        stopRecording();
        // Durations are copied to the activity before the export task starts.
        activity.songDurationMillis = engine.getTotalTimeMs();
        activity.totalRecordingDurationMillis = engine.getTotalRecordingDurationMs();
        activity.singableRecordingDurationMillis = engine.getSungDurationMs();
        postSingTask = new ExportTask(this);
        postSingTask.execute();
    }

    void showPostSingScore() {
        getFragmentManager().beginTransaction().replace(R.id.fl_sing_root_container, FinalScreenVideoFragment.newInstance()).commit();
    }

    @Override
    public void onFeedbackMessage(String message) {
    }

    @Override
    public void onOctaveChanged(int octave) {
    }

    @Override
    public void onOctaveLatched(int octave) {
    }

    @Override
    public void onScore(int singerIndex, Score score) {
        // Engine callbacks are posted to uiHandler, which belongs to the thread that built this
        // fragment, so the views are touched on that thread.
        uiHandler.post(new ScoreAnimationRunnable(this, score, singerIndex));
    }

    @Override
    public void onSingCue(int cue, float progress) {
        uiHandler.post(new LabelAnimator(this, cue));
    }

    @Override
    public void onSingerAlert(int indicator) {
        uiHandler.post(new ScoreSlideRunnable(this, indicator));
    }

    @Override
    public void onSongComplete(Score score, String comment) {
        uiHandler.post(new PendingStartRunnable(this));
    }

    @Override
    public void onUnexpectedError(int errorCode) {
    }
}
