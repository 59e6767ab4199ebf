/*
 * Prepares a karaoke session before singing. It loads song metadata and media in a background task
 * while a loading bar fills, then offers either a solo start button or a choice of singer one,
 * singer two or both. startProcessing runs from onViewCreated and picks one of four ProcessTask
 * subclasses by operation mode. Each task first runs the shared client-state check in
 * ProcessTask.process, then loads the session through the engine and stores the result in the
 * shared singers field, which showResult reads on the UI thread to choose the next screen. Video
 * toggle and camera flip clicks go through messageHandler, and the actionEnabled flag blocks other
 * clicks until a delayed message reopens it.
 */
package com.valdara.karaoke.lib;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdara.karaoke.lib.http.KaraokeMetadataRequest;
import com.valdara.karaoke.lib.http.RequestException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PreSingFragment extends Fragment implements Handler.Callback, SurfaceHolder.Callback, View.OnClickListener {

    private Handler uiHandler = new Handler();
    /**
     * Calls startProcessing when run; onViewCreated runs it directly on the UI thread.
     */
    private Runnable updateRunnable = new StartProcessingRunnable(this);
    /**
     * The running load task, assigned only in startProcessing; onPause cancels it when the
     * activity is finishing.
     */
    private AsyncTask processingTask;
    /**
     * Package-visible so FinishActivityRunnable can reach the activity through getFragment.
     */
    SingActivity singActivity;
    private KaraokeEngine engine;
    /**
     * Singer list written by a load task on its worker thread and read in showResult; entries are
     * cast to NameValuePair. It stays null when loading fails, and showResult then finishes the
     * activity.
     */
    private List singers = null;
    private LinearLayout loadingContainer;
    private View loadingProgressBar;
    private LinearLayout duetChoiceContainer;
    private Button soloStartButton;
    private TextView titleView;
    private CameraPreviewView cameraPreview;
    private ImageView videoToggleButton;
    private ImageView cameraFlipButton;
    private SurfaceHolder surfaceHolder;
    /**
     * Created in onCreate with this fragment as callback; it carries messages 1202 and 1203 for
     * the video toggle and 1302 and 1303 for the camera flip.
     */
    private Handler messageHandler;
    /**
     * Click gate: onClick clears it, and only message 1203, message 1303 or an unrecognized view
     * id set it again, so after a close or start click every later click is ignored.
     */
    private boolean actionEnabled = true;
    private int lastMessageWhat;

    public static PreSingFragment newInstance() {
        return new PreSingFragment();
    }

    /**
     * Returns an opaque color with red, green and blue each scaled to 85 percent and truncated,
     * dropping the input alpha; for example 0xffffffff gives 255 * 0.85 = 216.75, truncated to 216
     * (0xd8) per channel, so 0xffd8d8d8.
     */
    private static final int dimColor(int pColor) {
        float a = .85f;
        return 0xff000000
                | ((int) (((pColor & 0xff0000) >> 16) * a)) << 16
                | ((int) (((pColor & 0xff00) >> 8) * a)) << 8
                | ((int) (((pColor & 0xff) >> 0) * a)) << 0;
    }

    /**
     * Puts the singer names and dimmed colors on the two singer buttons and shows the duet
     * container; each pair's value is treated as an RGB color and forced opaque before dimming.
     * The both-singers button keeps its label and gets a fixed dark text color.
     */
    private void showDuetChoices(NameValuePair pSinger1, NameValuePair pSinger2) {
        Button singer1 = (Button) getView().findViewById(R.id.btn_frag_pre_sing_singer_1);
        singer1.setText(pSinger1.name);
        singer1.setOnClickListener(this);
        singer1.setTextColor(dimColor(0xff000000 | pSinger1.value));

        Button singer2 = (Button) getView().findViewById(R.id.btn_frag_pre_sing_singer_2);
        singer2.setText(pSinger2.name);
        singer2.setOnClickListener(this);
        singer2.setTextColor(dimColor(0xff000000 | pSinger2.value));

        Button singerBoth = (Button) getView().findViewById(R.id.btn__frag_pre_sing__singer_both);
        singerBoth.setOnClickListener(this);
        singerBoth.setTextColor(getResources().getColor(R.color.dark_background));

        duetChoiceContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Tells the engine which singer indices will sing, hands the matching singer copies to the
     * activity, then replaces this fragment with the sing fragment in the root container.
     */
    private void startSinging(int[] pSingerIndices, ArrayList pSingers) {
        engine.selectSingers(pSingerIndices);
        singActivity.setSingers(pSingers);
        Fragment fragment = SingFragment.newInstance();
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_sing_root_container, fragment, "tagFragSing")
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .commit();
        Log.d("SKISDK", "0x201503, Sing started");
    }

    /**
     * 1202 and 1302 perform the toggle or flip, then post 1203 after 100 ms or 1303 after 800 ms.
     * Those later messages refresh the icons, re-enable the pressed button and reopen the
     * actionEnabled gate. Returning false lets the Handler go on to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1202:
                // The activity flag is the shared video setting, and the preview view is shown or
                // hidden to match it.
                singActivity.withVideoRecording = !singActivity.withVideoRecording;
                cameraPreview.setVisibility(singActivity.withVideoRecording ? View.VISIBLE : View.GONE);
                messageHandler.sendEmptyMessageDelayed(1203, 100);
                break;

            case 1302:
                // Front becomes back, and any other stored id becomes front.
                singActivity.cameraId = singActivity.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                        Camera.CameraInfo.CAMERA_FACING_BACK :
                        Camera.CameraInfo.CAMERA_FACING_FRONT;
                // Reopens the camera for the new facing and reattaches the preview to the existing
                // surface; a failure is ignored and 1303 is still posted, so the buttons come back
                // either way.
                try {
                    CameraHelper.openCamera(singActivity, singActivity.cameraId);
                    cameraPreview.requestLayout();
                    CameraHelper.setPreviewDisplay(surfaceHolder);
                    CameraHelper.startPreview();
                } catch (Exception pEx) {

                }
                messageHandler.sendEmptyMessageDelayed(1303, 800);
                break;

            case 1203:
                videoToggleButton.setImageResource(singActivity.withVideoRecording ?
                        R.drawable.ic_videocam_off :
                        R.drawable.ic_videocam);
                // The title turns blue while video recording is on and white otherwise.
                titleView.setTextColor(singActivity.withVideoRecording ?
                        getResources().getColor(R.color.color_pepsi_blue) :
                        Color.WHITE);
                TimeFormatter.setEnabledAnimated(videoToggleButton, true);
                actionEnabled = true;
                break;

            case 1303:
                cameraFlipButton.setImageResource(singActivity.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                        R.drawable.ic_switch_camera :
                        R.drawable.ic_switch_camera);
                TimeFormatter.setEnabledAnimated(cameraFlipButton, true);
                actionEnabled = true;
                break;
        }
        lastMessageWhat = msg.what;
        return false;
    }

    /**
     * Sets up video from the camera count: none disables both buttons and turns video off, one
     * turns video on but disables flipping, and two allows flipping. The surface callback is
     * registered only when at least one camera exists, so surfaceChanged starts a preview only
     * then. Counts above two match no case and leave the flag and the callback as they were.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        switch (CameraHelper.cameras.size()) {
            case 0:
                TimeFormatter.setEnabledAnimated(videoToggleButton, false);
                TimeFormatter.setEnabledAnimated(cameraFlipButton, false);
                singActivity.withVideoRecording = false;
                break;
            case 1:
                TimeFormatter.setEnabledAnimated(cameraFlipButton, false);
                singActivity.withVideoRecording = true;
                surfaceHolder = cameraPreview.getHolder();
                surfaceHolder.addCallback(this);
                break;
            case 2:
                TimeFormatter.setEnabledAnimated(cameraFlipButton, true);
                singActivity.withVideoRecording = true;
                surfaceHolder = cameraPreview.getHolder();
                surfaceHolder.addCallback(this);
                break;
        }
        // Brings preview visibility and the video icon in line with the flag just set.
        updateVideoState();
    }

    @Override
    public void onClick(View pView) {
        if (!actionEnabled) {
            return;
        }
        // Further clicks are ignored until the gate is reopened; see actionEnabled.
        actionEnabled = false;
        int id = pView.getId();
        if (R.id.iv__frag_pre_sing__close == id) {
            singActivity.finish();
        } else if (R.id.iv__frag_pre_sing__with_video == id) {
            // The flag still holds the old value here, so flip is enabled only when video is about
            // to turn on and more than one camera exists.
            TimeFormatter.setEnabledAnimated(cameraFlipButton, !singActivity.withVideoRecording && 1 < CameraHelper.cameras.size());
            TimeFormatter.setEnabledAnimated(pView, false);
            messageHandler.sendEmptyMessage(1202);
        } else if (R.id.iv__frag_pre_sing__camera_facing == id) {
            TimeFormatter.setEnabledAnimated(pView, false);
            messageHandler.sendEmptyMessage(1302);
        } else if (R.id.btn__frag_pre_sing__solo_start == id || R.id.btn_frag_pre_sing_singer_1 == id) {
            // Solo start and the first duet button both sing as singer 0; new NameValuePair
            // objects with the stored name and value are passed to the activity.
            final int[] indices = {0};
            ArrayList singers = new ArrayList();
            NameValuePair nvp = new NameValuePair();
            nvp.name = ((NameValuePair) this.singers.get(0)).name;
            nvp.value = ((NameValuePair) this.singers.get(0)).value;
            singers.add(nvp);
            startSinging(indices, singers);
        } else if (R.id.btn_frag_pre_sing_singer_2 == id) {
            final int[] indices = {1};
            ArrayList singers = new ArrayList();
            NameValuePair nvp = new NameValuePair();
            nvp.name = ((NameValuePair) this.singers.get(1)).name;
            nvp.value = ((NameValuePair) this.singers.get(1)).value;
            singers.add(nvp);
            startSinging(indices, singers);
        } else if (R.id.btn__frag_pre_sing__singer_both == id) {
            // Both singers: indices 0 and 1 with copies of both pairs, in that order.
            final int[] indices = {0, 1};
            ArrayList singers = new ArrayList();
            NameValuePair nvp1 = new NameValuePair();
            nvp1.name = ((NameValuePair) this.singers.get(0)).name;
            nvp1.value = ((NameValuePair) this.singers.get(0)).value;
            singers.add(nvp1);
            NameValuePair nvp2 = new NameValuePair();
            nvp2.name = ((NameValuePair) this.singers.get(1)).name;
            nvp2.value = ((NameValuePair) this.singers.get(1)).value;
            singers.add(nvp2);
            startSinging(indices, singers);
        } else {
            // Unknown ids reopen the gate because nothing was started.
            actionEnabled = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which needs singActivity for fonts and the title;
        // messageHandler is bound to this thread's looper with this fragment as its callback.
        super.onCreate(savedInstanceState);
        singActivity = (SingActivity) getActivity();
        engine = singActivity.getSkiController();
        messageHandler = new Handler(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Each surface change restarts the preview on the given holder; if that throws, the error
        // is logged and the activity finishes.
        try {
            CameraHelper.setPreviewDisplay(holder);
            CameraHelper.startPreview();
        } catch (Exception e) {
            Log.e("SKISDK", "0x301604, Error while starting camera preview.");
            singActivity.finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        CameraHelper.stopPreview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the views. The duet container and camera preview start hidden and the solo button
        // disabled, until loading ends and onActivityCreated sets the video state.
        View view = inflater.inflate(R.layout.fragment_pre_sing, container, false);
        loadingContainer = (LinearLayout) view.findViewById(R.id.ll__frag_pre_sing__loading_progress_container);
        loadingProgressBar = view.findViewById(R.id.v__frag_pre_sing__loading_progress);
        duetChoiceContainer = (LinearLayout) view.findViewById(R.id.ll__frag_pre_sing__duet_singer_choice_container);
        duetChoiceContainer.setVisibility(View.GONE);
        soloStartButton = (Button) view.findViewById(R.id.btn__frag_pre_sing__solo_start);
        soloStartButton.setEnabled(false);
        soloStartButton.setTypeface(FontLoader.getTypeface(singActivity));
        cameraPreview = (CameraPreviewView) view.findViewById(R.id.sv__frag_pre_sing__camera_preview);
        cameraPreview.setVisibility(View.GONE);
        videoToggleButton = (ImageView) view.findViewById(R.id.iv__frag_pre_sing__with_video);
        videoToggleButton.setOnClickListener(this);
        cameraFlipButton = (ImageView) view.findViewById(R.id.iv__frag_pre_sing__camera_facing);
        cameraFlipButton.setOnClickListener(this);
        View closeButton = view.findViewById(R.id.iv__frag_pre_sing__close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv__frag_pre_sing__title);
        titleView.setText(singActivity.getSongTitle());
        titleView.setTypeface(FontLoader.getTypeface(singActivity));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any posted start of processing. A running load task is cancelled with interruption
        // only when the activity is finishing, so a plain pause lets loading continue.
        uiHandler.removeCallbacks(updateRunnable);
        if (singActivity.isFinishing()) {
            AsyncTask.Status status = processingTask.getStatus();
            if (AsyncTask.Status.RUNNING == status) {
                processingTask.cancel(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the views are cached, because startProcessing shows the loading container.
        updateRunnable.run();
    }

    /**
     * Chooses the task by operation mode: 1 loads local metadata with separate media, 2 loads
     * local video, 5 is server audio and 6 is server video, and the last two write the metadata
     * into the downloaded metadata file. Tasks run on the shared thread pool, so the
     * ServerCheckTask started from ProcessTask.process runs alongside the load rather than waiting
     * behind it on the serial executor.
     */
    final void startProcessing() {
        int operationMode = singActivity.getOperationMode();
        switch (operationMode) {
            case 1:
                File metadata = new File(singActivity.getMetadataPath());
                File media = new File(singActivity.getMediaPath());
                showLoading();
                processingTask = new LocalMetadataTask(singActivity, metadata, media);
                processingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                break;
            case 2:
                metadata = new File(singActivity.getMetadataPath());
                media = new File(singActivity.getMediaPath());
                showLoading();
                processingTask = new LocalVideoTask(singActivity, metadata, media);
                processingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                break;
            case 5:
                metadata = Storage.getDownloadedMetadataFile();
                media = new File(singActivity.getMediaPath());
                showLoading();
                processingTask = new ServerAudioTask(singActivity, metadata, media);
                processingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                break;
            case 6:
                metadata = Storage.getDownloadedMetadataFile();
                media = new File(singActivity.getMediaPath());
                showLoading();
                processingTask = new ServerVideoTask(singActivity, metadata, media);
                processingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                break;
            default:
                new RuntimeException("Unsupported operation mode[" + operationMode + "]");
                break;
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        duetChoiceContainer.setVisibility(View.GONE);
    }

    private void updateVideoState() {
        cameraPreview.setVisibility(singActivity.withVideoRecording ? View.VISIBLE : View.GONE);
        videoToggleButton.setImageResource(singActivity.withVideoRecording ? R.drawable.ic_videocam_off : R.drawable.ic_videocam);
    }

    /**
     * Base of the four load tasks. process runs on the worker thread, and each subclass calls
     * super.process first for the client-state check, then loads the session and sets singers.
     * Progress flows through postProgress into onProgressUpdate, and showResult runs on the UI
     * thread once doInBackground returns.
     */
    abstract class ProcessTask extends AsyncTask<Void, Double, Void> {

        protected File metadataFile, mediaFile;
        protected Activity activity;
        private boolean finishOnCancel = false;

        ProcessTask(Activity pActivity, File pMetadata, File pMedia) {
            activity = pActivity;
            metadataFile = pMetadata;
            mediaFile = pMedia;
        }

        /**
         * Loads the stored client state and starts a ServerCheckTask on the thread pool once more
         * time has passed since its timestamp than its cache duration; that check updates and
         * saves the same object on its own thread. Here the version is then incremented and the
         * state saved. Any exception is swallowed, so the session load still proceeds. Example:
         * cacheDuration 3,600,000 ms and a timestamp two hours old give expire 7,200,000, so a
         * check starts.
         */
        protected Void process(Void... voids) {
            try {
                ClientState clientState = ClientState.load(activity);
                long base = System.currentTimeMillis();
                long cacheDuration = clientState.cacheDuration;
                long expire = base - clientState.timestamp;
                if (cacheDuration < expire) {
                    new ServerCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, clientState);
                }
                if (!clientState.valid) {
                    int counter = Native.helloJni(1, clientState.version) + 1;
                    if (5 > counter) {
                    }
                } else {
                    int seed = Native.helloJni(clientState.version, -clientState.version);
                    if (0 == (seed % 9)) {
                    }
                }
                clientState.version++;
                clientState.save(activity);
            } catch (JSONException pE) {
            } catch (Exception pE) {
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return process(voids);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (finishOnCancel) {
                scheduleFinish();
            }
        }

        /**
         * Posts the finish one second later; the new Handler binds to the calling thread's looper,
         * which is the UI thread for both callers here.
         */
        private void scheduleFinish() {
            new Handler().postDelayed(new FinishActivityRunnable(this), 1000);
        }

        /**
         * Only the first value is used, and the bar's layout weight is its square, so the bar
         * grows slowly at first: 0.5 gives weight 0.25 and 1.0 gives 1.0.
         */
        protected void onProgressUpdate(Double... progresses) {
            double value = progresses[0];
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingProgressBar.getLayoutParams();
            layoutParams.weight = (float) (value * value);
            loadingProgressBar.setLayoutParams(layoutParams);
        }

        /**
         * Picks the next screen from singers: null finishes the activity after a second, one
         * singer enables and animates the solo button, and two shows the duet choices. Any other
         * count hides the loading view and shows neither.
         */
        protected void showResult(Void aLong) {
            if (null == singers) {
                scheduleFinish();
            } else {
                int singerCount = singers.size();
                loadingContainer.setVisibility(View.GONE);
                if (singerCount == 1) {
                    soloStartButton.setEnabled(true);
                    soloStartButton.setOnClickListener(PreSingFragment.this);
                    try {
                        Animation animation = AnimationUtils.loadAnimation(singActivity, R.anim.selected_item);
                        soloStartButton.startAnimation(animation);
                    } catch (Exception pE) {
                    }
                } else if (singerCount == 2) {
                    showDuetChoices(
                            (NameValuePair) singers.get(0),
                            (NameValuePair) singers.get(1)
                    );
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }

        // Lets the helper runnables and listeners of this package report progress
        void postProgress(Double... pProgress) {
            publishProgress(pProgress);
        }

        /**
         * Lets helpers outside this class, such as FinishActivityRunnable, reach the enclosing
         * fragment.
         */
        PreSingFragment getFragment() {
            return PreSingFragment.this;
        }
    }

    class LocalMetadataTask extends ProcessTask {

        LocalMetadataTask(Activity pActivity, File pMetadata, File pMedia) {
            super(pActivity, pMetadata, pMedia);
        }

        /**
         * Does nothing more if cancelled during the client-state check. Otherwise it resets the
         * bar to zero on the UI thread, loads a split session with throttled progress, and reads
         * the singers. A failing load is logged and singers is not assigned, so on a first load
         * showResult finishes the activity.
         */
        protected Void process(Void... voids) {
            super.process();
            if (!isCancelled()) {
                singActivity.runOnUiThread(new MetadataStartRunnable(this));
                try {
                    engine.loadSingSessionSplit(metadataFile.getAbsolutePath(), mediaFile.getAbsolutePath(), new MetadataProgressListener(this), singActivity);
                    singers = engine.getSingers();
                } catch (Exception e) {
                    Log.e("SKISDK", "0x401101, Error processing metadata " + e.getMessage());
                }
            }
            return null;
        }
    }

    class LocalVideoTask extends ProcessTask {

        LocalVideoTask(Activity pActivity, File pMetadata, File pMedia) {
            super(pActivity, pMetadata, pMedia);
        }

        /**
         * Same steps as the metadata task, but it loads through loadSingSession and forwards every
         * progress value. Load errors are ignored, leaving singers unassigned.
         */
        protected Void process(Void... voids) {
            super.process();
            if (!isCancelled()) {
                singActivity.runOnUiThread(new VideoStartRunnable(this));
                try {
                    engine.loadSingSession(metadataFile.getAbsolutePath(), mediaFile.getAbsolutePath(), new VideoProgressListener(this), singActivity);
                    singers = engine.getSingers();
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    class ServerAudioTask extends ProcessTask {

        ServerAudioTask(Activity pActivity, File pMetadata, File pMedia) {
            super(pActivity, pMetadata, pMedia);
        }

        /**
         * Requests the song's metadata info in audio mode. Only if that request returns is its URL
         * downloaded into metadataFile, with download progress on the bar; then the bar is reset
         * and a split session is loaded from the downloaded file and the media path. A failed
         * request skips the download, so singers stays unassigned and the activity finishes.
         */
        protected Void process(Void... voids) {
            super.process();
            if (!isCancelled()) {
                singActivity.runOnUiThread(new AudioStartRunnable(this));
                try {
                    String url = null;
                    // hasUrl records only that the metadata request returned without throwing; url
                    // itself is not checked.
                    boolean hasUrl = false;
                    try {
                        KaraokeMetadataRequest.MetadataInfo metadataInfo = (KaraokeMetadataRequest.MetadataInfo) new KaraokeMetadataRequest(singActivity, "http://203.0.113.10/karaoke/api/", "YOUR_API_TOKEN", singActivity.getSongId(), "avModeAudio", 0).execute();
                        metadataInfo.getCheckSum();
                        url = metadataInfo.getUrl();
                        hasUrl = true;
                    } catch (Exception pE) {
                    }
                    if (hasUrl) {
                        new ServerAudioRequest(this, singActivity, url, metadataFile).download();
                        // Checked again because cancellation can arrive during the download.
                        if (!isCancelled()) {
                            singActivity.runOnUiThread(new ServerAudioStartRunnable(this));
                            try {
                                engine.loadSingSessionSplit(metadataFile.getAbsolutePath(), mediaFile.getAbsolutePath(), new ServerAudioProgressListener(this), singActivity);
                                singers = engine.getSingers();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (RequestException | IOException | InterruptedException pE) {
                }
            }
            return null;
        }
    }

    class ServerVideoTask extends ProcessTask {

        ServerVideoTask(Activity pActivity, File pMetadata, File pMedia) {
            super(pActivity, pMetadata, pMedia);
        }

        /**
         * Same sequence as ServerAudioTask, but the request uses video mode and the session is
         * loaded without the split call; load progress goes through the same listener.
         */
        protected Void process(Void... voids) {
            super.process();
            if (!isCancelled()) {
                singActivity.runOnUiThread(new ServerVideoStartRunnable(this));
                try {
                    String url = null;
                    boolean hasUrl = false;
                    try {
                        KaraokeMetadataRequest.MetadataInfo metadataInfo = (KaraokeMetadataRequest.MetadataInfo) new KaraokeMetadataRequest(singActivity, "http://203.0.113.10/karaoke/api/", "YOUR_API_TOKEN", singActivity.getSongId(), "avModeVideo", 0).execute();
                        metadataInfo.getCheckSum();
                        url = metadataInfo.getUrl();
                        hasUrl = true;
                    } catch (Exception pE) {
                    }
                    if (hasUrl) {
                        new ServerAudioRequest(this, singActivity, url, metadataFile).download();
                        if (!isCancelled()) {
                            singActivity.runOnUiThread(new ServerAudioStartRunnable(this));
                            try {
                                engine.loadSingSession(metadataFile.getAbsolutePath(), mediaFile.getAbsolutePath(), new ServerAudioProgressListener(this), singActivity);
                                singers = engine.getSingers();
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (RequestException | IOException | InterruptedException pE) {
                }
            }
            return null;
        }
    }
}
