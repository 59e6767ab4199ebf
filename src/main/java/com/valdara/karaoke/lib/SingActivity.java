/*
 * Hosts one singing session and reports its outcome to the activity that started it. Callers
 * launch it through the static startActivityForResult, which validates paths and packs them as
 * extras. onCreate then picks a camera, unpacks those extras, initializes the shared KaraokeEngine
 * and shows the pre-sing fragment. As an IApuListener it keeps the latest Score and forwards
 * events to a second listener set through setListener. When it finishes, it returns the full
 * scores and the mix file path if skiState has reached the mix-saved stage, and otherwise a result
 * code and message.
 */
package com.valdara.karaoke.lib;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class SingActivity extends FragmentActivity implements IApuListener {

    /**
     * Extra keys for the result Intent that finish builds; the calling activity reads its results
     * under these names.
     */
    public static final String KEY_EXTRA_SKI_STATE = "keyExtraSkiState";
    public static final String KEY_EXTRA_EXPRESSION_SCORE = "keyExtraExpressionScore";
    public static final String KEY_EXTRA_TOTAL_SCORE = "keyExtraTotalScore";
    public static final String KEY_EXTRA_BONUS_SCORE = "keyExtraBonusScore";
    public static final String KEY_EXTRA_SUR_SCORE = "keyExtraSurScore";
    public static final String KEY_EXTRA_RESULT_CODE = "keyExtraResultCode";
    public static final String KEY_EXTRA_RESULT_MESSAGE = "extraResultMessage";
    public static final String KEY_EXTRA_SING_MODE = "extraSingMode";
    public static final String KEY_EXTRA_MIX_FILE_PATH = "keyExtraMixFilePath";
    public static final String KEY_EXTRA_IS_WITH_VIDEO_RECORDING = "keyExtraIsWithVideoRecording";
    public static final String KEY_EXTRA_SONG_ID = "keyExtraSongId";
    public static final String KEY_EXTRA_PEPSI_POINTS = "keyExtraPepsiPoints";
    public static final String KEY_EXTRA_CHEATING_REMARK = "extraCheatingRemark";
    public static final String KEY_EXTRA_SONG_DURATION_MILLISEC = "keyExtraSongDurationSec";
    public static final String KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC = "keyExtraTotalRecordingDurationSec";
    public static final String KEY_EXTRA_SINGABLE_RECORDING_DURATION_MILLISEC= "keyExtraSingableRecordingDurationSec";

    /**
     * RESULT_CODE_SING_COMPLETE is set by finish itself on success; on any other exit the code
     * comes from setResultStatus, and it defaults to cancelled.
     */
    public static final int RESULT_CODE_SING_COMPLETE = 0;
    public static final int RESULT_CODE_INSUFFICIENT_SINGING = 1;
    public static final int RESULT_CODE_SING_CANCELLED = 2;
    public static final int RESULT_CODE_CHEATING = 3;

    /**
     * The states rise in steps of 1000, and finish relies on this order by treating any value at
     * or above SKI_STATE_MIX_SAVE_COMPLETE as a saved mix.
     */
    public static final int SKI_STATE_INIT = 1000;
    public static final int SKI_STATE_SINGING = 2000;
    public static final int SKI_STATE_SINGING_COMPLETE = 3000;
    public static final int SKI_STATE_MIXING = 4000;
    public static final int SKI_STATE_MIXING_COMPLETE = 5000;
    public static final int SKI_STATE_MIX_ENCODING = 6000;
    public static final int SKI_STATE_MIX_ENCODING_COMPLETE = 7000;
    public static final int SKI_STATE_MIX_SAVE_COMPLETE = 8000;

    /**
     * finish chooses duet when more than one singer is set, and solo otherwise.
     */
    public static final int SING_MODE_SOLO = 0;
    public static final int SING_MODE_DUET = 1;

    /**
     * Starts at 0, below every SKI_STATE value, so finish reports a cancelled result until
     * setSkiState moves the state forward.
     */
    private int skiState;

    /**
     * Maps a singer index to that singer's latest Score; initSession fills indices 0 and 1, and
     * onScore replaces them.
     */
    private SparseArray scoresByIndex;
    private IApuListener listener;

    private KaraokeEngine skiController;

    private ArrayList singers;

    private Score currentScore;

    private long attemptStartTime;

    private int operationMode;

    private String songId;
    private String songTitle;
    private String metadataPath;
    private String mediaPath;
    private String userAudioMixPath;
    private String userVideoMixPath;
    private String userMetadataPath;
    private String workingDirPath;

    /**
     * These durations go out unchanged in the success result of finish and stay 0 unless assigned.
     */
    int songDurationMillis;
    int totalRecordingDurationMillis;
    int singableRecordingDurationMillis;
    long durationMs;
    private int timeoutMs;

    /**
     * -1 means no camera was chosen; onPause and onResume touch the camera only when this is 0 or
     * higher.
     */
    int cameraId = -1;
    /**
     * Chooses which mix path finish reports: the video mix when true, the audio mix when false.
     */
    boolean withVideoRecording = true;

    private int resultCode = RESULT_CODE_SING_CANCELLED;
    /**
     * initSession replaces this text with the localized string resource.
     */
    private String resultMessage = "Singing cancelled!";

    private String cheatingRemark = "0";

    @Deprecated
    private float legacyScoreA = 0;
    @Deprecated
    private float legacyScoreB = 0;
    private boolean fragmentShown;

    /**
     * Reward points and a localized comment, both filled by buildRewardResult.
     */
    static class RewardResult {
        int points = 0;
        String comment = "";
    }

    private void showPreSingFragment() {
        final String fragTag = "tagFragPreSing";
        final PreSingFragment fragment = PreSingFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_sing_root_container, fragment, fragTag)
                .commit();
    }

    /**
     * Mode extra 2 marks video and 1 marks everything else. The metadata and media paths may be
     * null, but when they are given the files must exist. All other string arguments must be
     * non-null. Every check runs before the activity starts, so a bad argument throws and nothing
     * is launched. The extra key names must match those read in readIntentExtras character for
     * character.
     */
    public static void startActivityForResult(Activity activity,
                                              final int requestCode,
                                              final boolean isModeVideo,
                                              String songId,
                                              String songTitle,
                                              String metadataPath,
                                              String karaokeMediaPath,
                                              String userAudioMixPath,
                                              String userVideoMixPath,
                                              String userMetadataPath,
                                              String workingDir)
            throws IllegalArgumentException,
            IOException {

        Intent intent = new Intent(activity, SingActivity.class);

        if(isModeVideo)
            intent.putExtra("argOpMode",  2);
        else
            intent.putExtra("argOpMode",  1);

        if (metadataPath != null && !new File(metadataPath).exists())
            throw new FileNotFoundException("Metadata file not found. Location=" + metadataPath);

        if (karaokeMediaPath != null && !new File(karaokeMediaPath).exists())
            throw new FileNotFoundException("Media file not found. Location=" + karaokeMediaPath);

        if (songId == null)
            throw new IllegalArgumentException("Song Id is " + songId);

        if (songTitle == null)
            throw new IllegalArgumentException("songTitle can not be null");

        if (userAudioMixPath == null)
            throw new IllegalArgumentException("User Audio Mix Path is "+userAudioMixPath);

        if (userVideoMixPath == null)
            throw new IllegalArgumentException("User Video Mix Path is "+userVideoMixPath);

        if (userMetadataPath == null)
            throw new IllegalArgumentException("User Meta Data Path is"+userMetadataPath);

        if (workingDir == null)
            throw new IllegalArgumentException("Work Directory Path is "+workingDir);

        intent.putExtra("argSongID", songId);
        intent.putExtra("argSongTitle", songTitle);
        intent.putExtra("argMetadataPath", metadataPath);
        intent.putExtra("argMediaPath", karaokeMediaPath);
        intent.putExtra("argUserAudioMixPath", userAudioMixPath);
        intent.putExtra("argUserVideoMixPath", userVideoMixPath);
        intent.putExtra("argUserMatadataPath", userMetadataPath);
        intent.putExtra("argWorkingDirName", workingDir);
        // If an instance of this activity is already in the task, it is brought to the front
        // instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startActivityForResult(intent, requestCode);
    }

    String getSongId() {
        return songId;
    }

    @Deprecated
    void setLegacyScoreA(float legacyScoreA) {
        this.legacyScoreA = legacyScoreA;
    }

    void setSkiState(int skiState) {
        this.skiState = skiState;
    }

    void setResultStatus(int resultCode, String message) {
        this.resultCode = resultCode;
        this.resultMessage = message;
    }

    void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    void setAttemptStartTime(long attemptStartTime) {
        this.attemptStartTime = attemptStartTime;
    }

    /**
     * Unpacks the extras written by startActivityForResult. Modes 1 and 2 also read the metadata
     * path; modes 5 and 6 leave it null. Any other mode, including -1 when the extra is missing,
     * throws, and since this runs inside onCreate that ends creation.
     */
    protected void readIntentExtras(Bundle savedState) {
        final Intent target = getIntent();
        operationMode = target.getIntExtra("argOpMode", -1);
        songId = target.getStringExtra("argSongID");
        songTitle = target.getStringExtra("argSongTitle");
        mediaPath = target.getStringExtra("argMediaPath");
        userAudioMixPath = target.getStringExtra("argUserAudioMixPath");
        userVideoMixPath = target.getStringExtra("argUserVideoMixPath");
        userMetadataPath = target.getStringExtra("argUserMatadataPath");
        workingDirPath = target.getStringExtra("argWorkingDirName");

        switch(operationMode){
            case 1:
            case 2:
                metadataPath = target.getStringExtra("argMetadataPath");
                break;
            case 5:
            case 6:
                break;
            default: throw new RuntimeException("Unsuported operation mode [" + operationMode +"]");
        }
    }

    void setListener(IApuListener listener) {
        this.listener = listener;
    }

    void setCheatingRemark(String cheatingRemark) {
        this.cheatingRemark = cheatingRemark;
    }

    void setSingers(ArrayList singers) {
        this.singers = singers;
    }

    String getSongTitle() {
        return songTitle;
    }

    @Deprecated
    void setLegacyScoreB(float legacyScoreB) {
        this.legacyScoreB = legacyScoreB;
    }

    /**
     * Needs workingDirPath, so it must run after readIntentExtras. Indices 0 and 1 start out
     * sharing one zero Score object until onScore stores a separate score for each.
     */
    void initSession(Bundle savedInstanceState) {
        currentScore = new Score(0, 0, 0, 0);

        scoresByIndex = new SparseArray();

        scoresByIndex.put(0, currentScore);
        scoresByIndex.put(1, currentScore);
        // The engine comes from EngineHolder, so this activity and SKIView's renderer use the same
        // instance.
        skiController = EngineHolder.getInstance().getEngine();
        skiController.init(this, workingDirPath);
        resultMessage = getResources().getString(R.string.singing_cancelled);
    }

    int getOperationMode() {
        return operationMode;
    }

    void setupLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sing);
    }

    String getMetadataPath() {
        return metadataPath;
    }

    String getMediaPath() {
        return mediaPath;
    }

    String getUserAudioMixPath() {
        return userAudioMixPath;
    }

    @Override
    public void finish() {

        final Intent result = new Intent();

        result.putExtra(KEY_EXTRA_SKI_STATE, skiState);

        // The success branch calls singers.size(), so setSingers must have been called before a
        // saved-mix state is reached.
        if( SKI_STATE_MIX_SAVE_COMPLETE <= skiState ){
            result.putExtra(KEY_EXTRA_SING_MODE, singers.size() > 1 ? SING_MODE_DUET : SING_MODE_SOLO);
            result.putExtra(KEY_EXTRA_TOTAL_SCORE, currentScore.getTotalScore());
            result.putExtra(KEY_EXTRA_SUR_SCORE, currentScore.getSurScore());
            result.putExtra(KEY_EXTRA_EXPRESSION_SCORE, currentScore.getExpressionScore());
            result.putExtra(KEY_EXTRA_BONUS_SCORE, currentScore.getBonusScore());
            result.putExtra(KEY_EXTRA_RESULT_CODE, RESULT_CODE_SING_COMPLETE);
            result.putExtra(KEY_EXTRA_RESULT_MESSAGE, "Singing completed!");
            result.putExtra(KEY_EXTRA_MIX_FILE_PATH, withVideoRecording ? userVideoMixPath : userAudioMixPath);
            result.putExtra(KEY_EXTRA_IS_WITH_VIDEO_RECORDING, withVideoRecording);
            result.putExtra(KEY_EXTRA_SONG_ID, songId);
            // Only the points from buildRewardResult go into the result; its comment is not
            // included.
            result.putExtra(KEY_EXTRA_PEPSI_POINTS, buildRewardResult().points);
            result.putExtra(KEY_EXTRA_SONG_DURATION_MILLISEC, songDurationMillis);
            result.putExtra(KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC, totalRecordingDurationMillis);
            result.putExtra(KEY_EXTRA_SINGABLE_RECORDING_DURATION_MILLISEC, singableRecordingDurationMillis);
            result.putExtra(KEY_EXTRA_CHEATING_REMARK, cheatingRemark);
            setResult(Activity.RESULT_OK, result);
        } else {
            result.putExtra(KEY_EXTRA_RESULT_CODE, resultCode);
            result.putExtra(KEY_EXTRA_RESULT_MESSAGE, resultMessage);
            setResult(Activity.RESULT_CANCELED, result);
        }

        super.finish();
    }

    String getUserVideoMixPath() {
        return userVideoMixPath;
    }

    String getUserMetadataPath() {
        return userMetadataPath;
    }

    ArrayList getSingers() {
        return singers;
    }

    KaraokeEngine getSkiController() {
        return skiController;
    }

    Score getCurrentScore() {
        return currentScore;
    }

    /**
     * Maps the total score to points and a comment: for example, 0.3 gives 1 point and
     * good_effort, 0.7 gives 100 and very_good, and 0.95 gives 10000. The comparisons are strict,
     * so a score that falls in no band keeps the default of 1 point and good_effort.
     */
    RewardResult buildRewardResult() {
        final RewardResult result = new RewardResult();

        final float finalScore = currentScore.getTotalScore();
        int resId = R.string.good_effort;
        result.points = 1;
        if( finalScore < 0.45)
            resId = R.string.good_effort;
        else if(0.45 < finalScore && finalScore < 0.6){
            result.points = 10; resId = R.string.well_done;
        } else if(0.6 < finalScore && finalScore < 0.75){
            result.points = 100; resId = R.string.very_good;
        } else if (0.75 < finalScore && finalScore < 0.9){
            result.points = 1000; resId = R.string.you_are_a_potential_singer;
        } else if(0.9 < finalScore){
            result.points = 10000; resId = R.string.you_are_born_to_be_singer;
        }


        result.comment = getResources().getString(resId);

        return result;
    }

    SparseArray getScoresByIndex() {
        return scoresByIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cameras must be loaded before cameraIdsByFacing is queried just below.
        CameraHelper.loadCameras(this);

        if(CameraHelper.cameraIdsByFacing.size() > 0){
            // The front camera is preferred; when no front entry exists (lookup default -1) but
            // some camera does, the back camera is used. With no cameras at all, cameraId stays
            // -1.
            if(CameraHelper.cameraIdsByFacing.get(Camera.CameraInfo.CAMERA_FACING_FRONT, -1) == -1){
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }
        }

        // Extras come first, then the engine session, then the layout, because setupLayout
        // supplies the container that the fragment check below looks in.
        readIntentExtras(savedInstanceState); // Extract intent arguments

        initSession(savedInstanceState);

        setupLayout(savedInstanceState);

        // The pre-sing fragment is shown only when the container is empty; if a fragment is
        // already there, the activity finishes instead.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_sing_root_container) == null) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            fragmentShown = false;
            showPreSingFragment();
        } else {
            finish();
        }

        Log.d("SKISDK", "0x201501, Sing activity created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared engine is stopped whenever this activity is destroyed.
        skiController.stop();

        Log.d("SKISDK", "0x201502, Sing activity destroyed");
    }

    @Override
    public void onFeedbackMessage(String feedbackMessage) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only home, back and volume keys are handled normally; all other keys are consumed
        boolean disposeEvent;

        switch( keyCode ){
            case KeyEvent.KEYCODE_HOME:         // Fall thru
            case KeyEvent.KEYCODE_VOLUME_DOWN:  // Fall thru
            case KeyEvent.KEYCODE_VOLUME_UP:    // Fall thru
            case KeyEvent.KEYCODE_VOLUME_MUTE:  // Fall thru
            case KeyEvent.KEYCODE_BACK:         // Fall thru
                disposeEvent = false;
                break;
            default:
                disposeEvent = true;
                break;
        }

        // Returning true marks the event as handled, so the default key handling never sees it.
        return disposeEvent ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public void onOctaveChanged(int delta) {

    }

    @Override
    public void onOctaveLatched(int position) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released only when one was chosen; the log line runs in either case.
        if(-1 < cameraId)
            CameraHelper.closeCamera();

        Log.d("SKISDK", "0x301603, Camera closed.");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the camera fails to open, the error is logged and the activity carries on without a
        // preview.
        if(-1 < cameraId)
            try{
                CameraHelper.openCamera(this, cameraId);
                Log.d("SKISDK", "0x301602, Camera opened.");
            } catch (Exception e){
                Log.e("SKISDK", "0x301601, Error while opening camera. " + e.getMessage());
            }
    }

    /**
     * The newest score becomes currentScore, the value finish and buildRewardResult read. The
     * singer's slot is updated, and the event is then passed on to listener, which must already be
     * set.
     */
    @Override
    public void onScore(int singerIndex, Score score) {
        currentScore = score;
        scoresByIndex.put(singerIndex, currentScore);
        listener.onScore(singerIndex, score);
    }

    @Override
    public void onSingCue(int cue, float progress) {
        listener.onSingCue(cue, progress);
    }

    @Override
    public void onSingerAlert(int cue) {
        listener.onSingerAlert(cue);
    }

    /**
     * The final score replaces currentScore, so the result reported by finish uses it.
     */
    @Override
    public void onSongComplete(Score score, String expert) {

        currentScore = score;
        listener.onSongComplete(score, expert);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUnexpectedError(int error) {
        listener.onUnexpectedError(error);
    }
}
