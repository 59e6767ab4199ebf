/*
 * Hosts three bottom tabs by swapping one fragment at a time into a container, and drives a mini
 * player bar on top of a background playback service. Tab fragments call playSong or playRecord.
 * These fill the bar, put the link and name on one shared service intent and start the service.
 * The activity then listens to two broadcasts: a state receiver registered for its whole life, and
 * a progress receiver registered while playing. The shared flags isPlaying and isPause decide
 * whether an avatar tap starts, pauses or resumes playback, and each change is echoed to list
 * screens through an EventBus selection event. It also handles results from a singing screen,
 * checking duration and score against the current program's limits before opening the save screen
 * or a retry dialog.
 */
package com.vn.zenrovan.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.DialogNotiActivity;
import com.vn.zenrovan.activity.LoginActivity;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.activity.SaveRecordActivity;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.StringUtils;
import com.vn.zenrovan.eventbus.NotiLikeRecord;
import com.vn.zenrovan.eventbus.OutApp;
import com.vn.zenrovan.eventbus.SelectionShowHideTabEvent;
import com.vn.zenrovan.eventbus.SelectionUpdateListViewEvent;
import com.vn.zenrovan.eventbus.ShowHideTabBottom;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.main.communication.CommonTabFragment;
import com.vn.zenrovan.main.song.SongTabFragment;
import com.vn.zenrovan.main.user.UserFragment;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.model.SongObj;
import com.vn.zenrovan.sevice.Mp3PlayerService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Registered with the default EventBus in onCreate and unregistered in onDestroy; the public
 * onEvent methods are the subscriber callbacks that library dispatches to by event type.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * One intent object is reused for every start of the player service, so extras put on it
     * (link, name, pause flag) stay on it for later starts too.
     */
    private Intent serviceIntent;
    private LinearLayout mLnPlayAudio, mLnTabBottom;
    private Recorder mRecordObj;
    private TextView tvCommun, tvUser, tvSongName, tvArtist;
    private ImageView imCommun, imSong, imUser, ivAvatar, ivPlayPause, imLikeRecord;
    private ProgressBar pbPlaySong, pBProgress;
    /**
     * typeAudio is 0 while a song plays and 1 while a record plays, as set by playSong and
     * playRecord; positionRecore is the record's list position, sent back in like events.
     */
    private int typeAudio, positionRecore;
    private int mTabSelect;
    /**
     * isPause always mirrors the button icon because changeIcon sets it. isPlaying turns true in
     * playAudio and false on stop or end of playback. isUpdate stays false until the first
     * progress broadcast after a new item is shown.
     */
    private boolean isPlaying, isPause, isUpdate;
    /**
     * Tracks whether broadcastReceiver is currently registered, so that pausing and onDestroy
     * unregister it only when needed.
     */
    private boolean mBroadcastIsRegistered;
    private String mLinkAudio, mSongName, recordId;
    /**
     * Like state of the current record: 0 not liked, 1 liked; checkStatusLike flips it.
     */
    private int intLike;
    private EventBus mEventBus;
    /**
     * Single-thread scheduler holding the delayed view-count call for the current record; it is
     * shut down when playback stops or another record starts.
     */
    private ScheduledExecutorService scheduler;
    DataHelper dataHelper = VTApp.getDataHelper();
    private Toast toast;

    /**
     * Registered in initService for the activity's whole life. The "state_media" value 0 is
     * handled as playback ended, 2 as paused (play icon) and 3 as playing (pause icon); other
     * values are ignored.
     */
    private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The key check is needed because getIntExtra falls back to 0, which would
                    // otherwise treat any unrelated broadcast as playback ended.
                    if (bundle.containsKey("state_media")) {
                        int state = intent.getIntExtra("state_media", 0);
                        switch (state) {
                            case 0:
                                changeState(2);
                                break;
                            case 2:
                                changeIcon(0);
                                break;
                            case 3:
                                changeIcon(1);
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Progress receiver, registered only while audio plays; every broadcast goes to updateUI to
     * move the progress bar.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immplementAnalytics();
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);
        setContentView(R.layout.activity_main);
        // initView must run before getBundleData, because changeTab recolors tab views that
        // initView binds.
        initView();
        initService();
        getBundleData();
        // The notice screen is opened over the main screen on every creation of this activity.
        showDialogNoti();
    }

    private void showDialogNoti() {
        Intent intent = new Intent(this, DialogNotiActivity.class);
        startActivity(intent);
    }

    /**
     * Analytics
     */
    private void immplementAnalytics() {
        try {
            // Needs the application object to be VTApp. Any exception, including a failed cast, is
            // printed and swallowed, so an analytics failure never stops startup.
            Tracker t = ((VTApp) getApplication()).getTracker(
                    VTApp.TrackerName.APP_TRACKER);
            t.setScreenName("Home");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A value of 1 opens the user tab (index 2). Any other value, or no extras at all,
            // opens the song tab (index 0).
            int fromUserOwner = bundle.getInt("KEY_FromUserOwner", 0);
            if (fromUserOwner == 1) {
                changeTab(2);
            } else {
                changeTab(0);
            }
        } else {
            changeTab(0);
        }

    }

    private void initService() {
        try {
            serviceIntent = new Intent(this, Mp3PlayerService.class);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        // The state receiver is registered here whatever happened above, and it is unregistered
        // only in onDestroy, so it stays active across onStop.
        registerReceiver(broadcastReceiverState
                , new IntentFilter("vipmobi.net.zinzin.state.pepsi"));
    }

    /**
     * Status codes: 2 playback ended, 5 full stop with the bar hidden, 6 pause, 7 play/pause
     * toggle; other codes do nothing.
     */
    private void changeState(int status) {
        switch (status) {
            case 2:
                changeIcon(0);
                // Clearing isPlaying means the next avatar tap starts again through playAudio
                // instead of toggling pause.
                isPlaying = false;
                updateListview(false, typeAudio);
                break;
            case 5:
                stopMusic();
                break;
            case 6:
                pauseMyPlayService();
                break;
            case 7:
                buttonPlayPauseClick();
                break;
        }
    }

    /**
     * The first tap while nothing plays calls playAudio. Later taps flip isPause and restart the
     * service with the "pause" extra. Trace: playing with isPause false, tap gives true, so
     * changeState(6) shows the play icon and unregisters progress; tap again gives false, so
     * playContinueAudio shows the pause icon and registers progress again.
     */
    private void buttonPlayPauseClick() {
        if (isPlaying) {
            isPause = !isPause;
            serviceIntent.putExtra("pause", isPause);
            startService(serviceIntent);
            if (isPause) {
                changeState(6);
                updateListview(false, typeAudio);
            } else {
                updateListview(true, typeAudio);
                playContinueAudio();
            }
        } else {
            updateListview(true, typeAudio);
            // The icon is switched before playAudio; if there is no network, playAudio sets it
            // back to the play icon.
            changeIcon(1);
            playAudio();
        }
    }

    /**
     * Code 0 shows the play icon and marks the player paused; code 1 shows the pause icon and
     * marks it playing. Other codes change nothing.
     */
    private void changeIcon(int icon) {
        switch (icon) {
            case 0:
                isPause = true;
                ivPlayPause.setImageResource(R.drawable.ic_play_now);
                break;
            case 1:
                isPause = false;
                ivPlayPause.setImageResource(R.drawable.ic_notification_pause);
                break;
        }
    }

    /**
     * This does not start the service itself: the resume start with pause false was already sent
     * in buttonPlayPauseClick. It only restores the icon and progress updates.
     */
    private void playContinueAudio() {
        changeIcon(1);

        if (serviceIntent != null) {
            registerReceiver(broadcastReceiver, new IntentFilter(
                    "vipmobi.net.zinzin.seekprogress.pepsi"));
            mBroadcastIsRegistered = true;
        }
    }

    private void pauseMyPlayService() {
        changeIcon(0);
        updateListview(false, typeAudio);
        // The guard avoids unregistering a receiver that is not registered, which Android rejects
        // with an exception. Any failure is shown as a long toast with the exception class and
        // message.
        if (mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hides the bar before stopping the service. The second hide inside stopServicePlayMp3 then
     * does nothing, because hideLayoutPlayAudio acts only while the bar is shown.
     */
    private void stopMusic() {
        isPlaying = false;
        changeIcon(0);
        hideLayoutPlayAudio();
        stopServicePlayMp3();
    }

    private void stopServicePlayMp3() {
        isPlaying = false;
        try {
            // Stops the service through a fresh intent naming the same class. The progress
            // receiver is left as it was; only pause and onDestroy unregister it.
            stopService(new Intent(this, Mp3PlayerService.class));
            hideLayoutPlayAudio();
            // shutdownNow drops a pending view-count task, so a record stopped before its minimum
            // view time is not counted.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the communication or user tab returns to the song tab, back from the song tab
        // closes the activity, and any other fragment gets the default handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof CommonTabFragment
                || fragment instanceof UserFragment) {
            changeTab(0);
        } else if (fragment instanceof SongTabFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground stops playback and clears the song and record selected in the
        // shared DataHelper, so coming back shows nothing selected.
        super.onStop();
        stopServicePlayMp3();
        dataHelper.setRecordObj(null);
        dataHelper.setSongObj(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }
        dataHelper.setSongObj(null);
        dataHelper.setRecordObj(null);
        // Unconditional because initService registers this receiver on every creation.
        unregisterReceiver(broadcastReceiverState);
        // Unregistered only if the flag says playAudio or playContinueAudio registered it and no
        // pause has removed it since.
        if (broadcastReceiver != null && mBroadcastIsRegistered) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * EventBus
     *
     * @param hideTabBottom
     */
    public void onEvent(ShowHideTabBottom hideTabBottom) {
        // Shows the bar only if hidden and hides it only if shown. Hiding also stops playback and
        // clears list selection, so a screen that hides the tabs cannot leave audio playing behind
        // it.
        if (hideTabBottom.isShowTab() && !mLnTabBottom.isShown()) {
            mLnTabBottom.setVisibility(View.VISIBLE);
        } else if (!hideTabBottom.isShowTab() && mLnTabBottom.isShown()) {
            mLnTabBottom.setVisibility(View.GONE);
            stopServicePlayMp3();
            updateListview(false, typeAudio);
        }
    }

    public void onEvent(OutApp outApp) {
        if (outApp.isOutApp()) {
            finish();
        }
    }

    public void onEvent(StopPlayAudio stopPlayAudio) {
        if (stopPlayAudio.isStop()) {
            stopServicePlayMp3();
        }
    }

    /**
     * Init view
     */
    private void initView() {
        mLnTabBottom = (LinearLayout) findViewById(R.id.ln_tab_bottom);
        imCommun = (ImageView) findViewById(R.id.im_communication);
        imSong = (ImageView) findViewById(R.id.im_song);
        imUser = (ImageView) findViewById(R.id.im_user);
        imLikeRecord = (ImageView) findViewById(R.id.im_like_record);
        imLikeRecord.setOnClickListener(this);
        ivAvatar = (ImageView) findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(this);
        ivPlayPause = (ImageView) findViewById(R.id.iv_play_pause_audio);
        tvArtist = (TextView) findViewById(R.id.tv_artist_record);
        tvSongName = (TextView) findViewById(R.id.tv_song_record);
        mLnPlayAudio = (LinearLayout) findViewById(R.id.ln_play_audio);
        // The player bar starts hidden; showLayoutPlayAudio reveals it when playback begins.
        mLnPlayAudio.setVisibility(View.GONE);
        mLnPlayAudio.setOnClickListener(this);
        pBProgress = (ProgressBar) findViewById(R.id.pb_progress);
        pbPlaySong = (ProgressBar) findViewById(R.id.pb_play_song_record);

        tvCommun = (TextView) findViewById(R.id.tv_communication);
        tvUser = (TextView) findViewById(R.id.tv_user);
        tvUser.setTypeface(VTApp.typeface);
        tvCommun.setTypeface(VTApp.typeface);
        tvArtist.setTypeface(VTApp.typeface);
        tvSongName.setTypeface(VTApp.typeface);
        tvUser.setTypeface(VTApp.typeface);
        tvUser.setTypeface(VTApp.typeface);

        LinearLayout comom = (LinearLayout) findViewById(R.id.lnCommom);
        LinearLayout song = (LinearLayout) findViewById(R.id.lnSong);
        LinearLayout user = (LinearLayout) findViewById(R.id.lnUser);

        comom.setOnClickListener(this);
        song.setOnClickListener(this);
        user.setOnClickListener(this);
    }

    // Change tabs
    public void changeTab(int position) {
        // Positions 0, 1 and 2 map to the song, communication and user fragments. A paused
        // player's bar is hidden before switching, while a playing one stays visible.
        if (isPause) {
            hideLayoutPlayAudio();
        }
        // For any other position the index is still stored and all tabs turn grey, but no fragment
        // opens.
        mTabSelect = position;
        changBackgroundTab(mTabSelect);
        switch (position) {
            case 0:
                openOutsideTabFragment(SongTabFragment.class);
                break;
            case 1:
                openOutsideTabFragment(CommonTabFragment.class);
                break;
            case 2:
                openOutsideTabFragment(UserFragment.class);
                break;
            default:
                break;
        }
    }

    /**
     * Change background the tab
     *
     * @param tabSelect
     */
    private void changBackgroundTab(int tabSelect) {
        // Every tab is reset to its grey look first, then the switch highlights the selected one.
        // The song tab has only an icon to change, since no label is bound for it.
        tvUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
        tvCommun.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
        imUser.setImageResource(R.drawable.ic_user_grey);
        imSong.setImageResource(R.drawable.ic_tab_give);
        imCommun.setImageResource(R.drawable.ic_tab_talk);
        switch (tabSelect) {
            case 0:
                imSong.setImageResource(R.drawable.ic_tab_color);
                imUser.setImageResource(R.drawable.ic_user_grey);
                imCommun.setImageResource(R.drawable.ic_tab_talk);
                tvUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
                tvCommun.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
                break;
            case 1:
                imCommun.setImageResource(R.drawable.ic_comment_color);
                imSong.setImageResource(R.drawable.ic_tab_give);
                tvCommun.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                tvUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
                break;
            case 2:
                imUser.setImageResource(R.drawable.ic_user_color);
                imSong.setImageResource(R.drawable.ic_tab_give);
                tvUser.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                tvCommun.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_fed36c));
                break;
        }
    }

    /**
     * Open fragment
     *
     * @param fragmentClass
     * @param bundles
     */
    public void openOutsideTabFragment(Class<? extends Fragment> fragmentClass,
                                       Bundle... bundles) {
        Bundle bundle;
        // Only the first bundle is used. With none, an empty bundle is made, so openFragment
        // always gets non-null arguments from here.
        if (bundles != null && bundles.length >= 1) {
            bundle = bundles[0];
        } else {
            bundle = new Bundle();
        }
        openFragment(fragmentClass, bundle);
    }

    /**
     * Open fragment
     *
     * @param fragmentClazz
     */
    public void openFragment(Class<? extends Fragment> fragmentClazz
            , Bundle args) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment;
        // The class name is the fragment tag. Every call builds a new instance and replaces
        // whatever is in the container, without a back-stack entry, so back navigation relies on
        // onBackPressed.
        String tag = fragmentClazz.getName();
        try {
            try {
                // newInstance needs a public no-argument constructor; if it fails, the error is
                // printed and no transaction runs.
                fragment = fragmentClazz.newInstance();
                if (args != null) {
                    fragment.setArguments(args);
                }
                FragmentTransaction transaction = manager
                        .beginTransaction();
                // All four animations are zero, so tabs swap at once.
                transaction.setCustomAnimations(0, 0, 0, 0);
                transaction.replace(R.id.fragment_container, fragment, tag);
                // commitAllowingStateLoss lets a switch go through even after the state has been
                // saved (for example from an event callback), at the cost of that change possibly
                // not surviving a restore.
                transaction.commitAllowingStateLoss();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_like_record:
                // Liking needs a non-empty session token; without one the login screen opens.
                if (!VTApp.gToken.equals("")) {
                    setLikeRecord();
                } else {
                    gotoFromLogin();
                }
                break;
            case R.id.iv_avatar:
                // The avatar works as the play/pause button through toggle code 7.
                changeState(7);
                break;
            case R.id.ln_play_audio:
                openPlayRecord();
                break;
            case R.id.lnCommom:
                // A tap on the tab that is already selected is ignored, so its fragment is not
                // rebuilt.
                if (mTabSelect != 1) {
                    changeTab(1);
                }
                break;
            case R.id.lnSong:
                if (mTabSelect != 0) {
                    changeTab(0);
                }
                break;
            case R.id.lnUser:
                // The user tab needs a non-null, non-empty token; otherwise the login screen
                // opens.
                if (VTApp.gToken != null
                        && !VTApp.gToken.equals("")) {
                    if (mTabSelect != 2) {
                        changeTab(2);
                    }
                } else {
                    gotoFromLogin();
                }
                break;
            default:
                break;
        }

    }

    private void openPlayRecord() {
        // Only a playing record (type 1) opens the full player; tapping the bar during a song does
        // nothing. Mini playback stops first, and the shared record selection is cleared after
        // launch.
        if (typeAudio == 1 && mRecordObj != null) {
            stopServicePlayMp3();
            Intent intent = new Intent(this,
                    PlayRecordActivity.class);
            intent.putExtra("ZENROVAN_IDOL_RecordObject",
                    mRecordObj);
            startActivity(intent);
            dataHelper.setRecordObj(null);
        }
    }

    private void gotoFromLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Marks a song as playing, hides the like button, clears the shared record selection and posts
     * an unselect event for type 1 so record lists drop their highlight. The network check happens
     * inside playAudio.
     */
    public void playSong(SongObj songObj) {
        typeAudio = 0;
        showLayoutPlayAudio(songObj.getAvatar()
                , songObj.getSongName()
                , songObj.getArtist());
        imLikeRecord.setVisibility(View.INVISIBLE);
        dataHelper.setRecordObj(null);
        updateListview(false, 1);
        mLinkAudio = songObj.getLinkSong();
        mSongName = songObj.getSongName();
        playAudio();
    }

    /**
     * Stores the record and its position, shows the bar with the like button, clears the shared
     * song, posts an unselect event for type 0 and sets the like icon. Offline, the bar is shown
     * but no audio or timer starts.
     */
    public void playRecord(Recorder recordObj, int position) {
        positionRecore = position;
        mRecordObj = recordObj;
        typeAudio = 1;
        showLayoutPlayAudio(recordObj.getAvatar_recorder()
                , recordObj.getSongName()
                , recordObj.getNickname());
        imLikeRecord.setVisibility(View.VISIBLE);
        dataHelper.setSongObj(null);
        updateListview(false, 0);
        mLinkAudio = recordObj.getLinkRecord();
        mSongName = recordObj.getSongName();
        recordId = recordObj.getId();
        intLike = recordObj.getLike();
        checkStatusLikeFirst();

        if (CommonActivity.isNetworkConnected(this)) {
            // The previous record's timer is cancelled, so only the current record can be counted.
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
                scheduler = null;
            }

            schedulerReview(recordObj);
            playAudio();
        } else {
            CommonActivity.showToast(this, getString(R.string.Notnetwork));
        }

    }

    /**
     * Values other than 0 and 1 leave the icon unchanged; the returned 0 is not used here.
     */
    private int checkStatusLikeFirst() {
        if (intLike == 0) {
            imLikeRecord.setImageResource(R.drawable.ic_like);
        } else if (intLike == 1) {
            imLikeRecord.setImageResource(R.drawable.ic_like_red);
        }
        return 0;
    }

    private void schedulerReview(final Recorder recorder) {
        // Copies the matching program's minimum view time into VTApp.minTimeReview. With no match
        // the old value stays; with several matches the last one wins.
        int len = VTApp.listPrograms.size();
        for (int i = 0; i < len; i++) {
            if (recorder.getProgramId() == VTApp.listPrograms.get(i).getId()) {
                VTApp.minTimeReview = VTApp.listPrograms.get(i).getMinViewTime();
            }
        }

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Runs on the scheduler thread after minTimeReview seconds from playback start (pausing
        // does not delay it) and sends review type 7 if still online. Example: a minimum of 30
        // calls review 30 s after the start unless playback was stopped first.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d("MainActivity", "schedulerReview run() ");
                if (CommonActivity.isNetworkConnected(MainActivity.this))
                    CommonActivity.review(recorder.getId(), 7, null);
                //check luot xem
            }
        }, VTApp.minTimeReview, TimeUnit.SECONDS);
    }

    /**
     * Set like
     */
    private void setLikeRecord() {
        // The local state and icon flip first, then the server call is made only when online and
        // the code is non-zero. Offline, the icon and the posted event still change.
        int typeLike = checkStatusLike();
        if (CommonActivity.isNetworkConnected(this) && typeLike != 0) {
            CommonActivity.likeRecord(recordId, typeLike, imLikeRecord);
        }
    }

    /**
     * A liked record (1) becomes 0 and sends code 8; an unliked one (0) becomes 1 and sends code
     * 5; any other value sends 0. NotiLikeRecord carries the new state and list position so lists
     * can update that row.
     */
    private int checkStatusLike() {
        int typeLike = 0;
        if (intLike == 1) {
            typeLike = 8;
            intLike = 0;
            imLikeRecord.setImageResource(R.drawable.ic_like);
        } else if (intLike == 0) {
            typeLike = 5;
            intLike = 1;
            imLikeRecord.setImageResource(R.drawable.ic_like_red);
        }
        EventBus.getDefault().post(new NotiLikeRecord(mRecordObj, positionRecore, intLike));
        return typeLike;
    }

    // Play music
    private void playAudio() {
        synchronized (this) {
            // isPlaying turns true even when offline; the offline branch only resets the icon and
            // shows a toast.
            isPlaying = true;
            if (CommonActivity.isNetworkConnected(this)) {
                synchronized (this) {
                    if (serviceIntent != null) {
                        serviceIntent.putExtra("LINK_PLAY_AUDIO", mLinkAudio);
                        // The name is sent as an empty string whenever StringUtils.isNull reports
                        // it null.
                        serviceIntent.putExtra("NAME_SONG", (StringUtils.isNull(mSongName) ? "" : mSongName));
                        try {
                            startService(serviceIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    e.getClass().getName() + " " + e.getMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }
                        // After each start, progress broadcasts are routed to updateUI.
                        registerReceiver(broadcastReceiver, new IntentFilter(
                                "vipmobi.net.zinzin.seekprogress.pepsi"));
                        mBroadcastIsRegistered = true;
                    }
                }
            } else {
                changeIcon(0);
                CommonActivity.showToast(this, getString(R.string.Notnetwork));
            }
        }
    }

    /**
     * Service
     */
    private void updateUI(Intent serviceData) {
        // The first progress broadcast after showLayoutPlayAudio swaps the loading spinner for the
        // play/pause button; showLayoutPlayAudio resets isUpdate for each new item.
        if (!isUpdate) {
            isUpdate = true;
            pBProgress.setVisibility(View.GONE);
            ivPlayPause.setVisibility(View.VISIBLE);
            changeIcon(1);
        }
        // The service must send all three extras as decimal strings, because each is parsed with
        // Integer.parseInt.
        String counter = serviceData.getStringExtra("counter");
        String mediamax = serviceData.getStringExtra("mediamax");
        String strSongEnded = serviceData.getStringExtra("song_ended");

        int seekMax = Integer.parseInt(mediamax);
        int seekCur = Integer.parseInt(counter);
        int songEnded = Integer.parseInt(strSongEnded);

        pbPlaySong.setMax(seekMax);
        pbPlaySong.setProgress(seekCur);
        // A song_ended value of 1 shows the play icon and clears the list highlight; isPlaying is
        // not changed here.
        if (songEnded == 1) {
            changeIcon(0);
            updateListview(false, typeAudio);
        }
    }

    /**
     * EventBus update ListView selection
     *
     * @param isPlayOrPause
     * @param typeAudio
     */
    private void updateListview(boolean isPlayOrPause, int typeAudio) {
        if (dataHelper != null) {
            EventBus.getDefault().post(new SelectionUpdateListViewEvent(typeAudio, isPlayOrPause));
        }
    }

    private void showLayoutPlayAudio(String urlAvatar, String songName, String artist) {
        // The spinner stays visible and the play/pause button hidden until updateUI receives the
        // first progress.
        pBProgress.setVisibility(View.VISIBLE);
        VTApp.getImageLoader().displayImage(urlAvatar, ivAvatar);
        tvSongName.setText(songName);
        tvArtist.setText(artist);
        ivPlayPause.setVisibility(View.GONE);
        isUpdate = false;
        if (mLnPlayAudio != null && !mLnPlayAudio.isShown()) {
            mLnPlayAudio.setVisibility(View.VISIBLE);
        }
    }

    private void hideLayoutPlayAudio() {
        // Acts only while the bar is shown; it also clears the shared record and song and unmarks
        // the song's playing flag.
        if (mLnPlayAudio != null && mLnPlayAudio.isShown()) {
            updateListview(false, typeAudio);
            mLnPlayAudio.setVisibility(View.GONE);
            dataHelper.setRecordObj(null);
            // A song tab that is not listening to the event above still shows this song's row.
            if (dataHelper.getSongObj() != null)
                dataHelper.getSongObj().setPlaySong(false);
            dataHelper.setSongObj(null);
        }
    }

    /**
     * A show-tab event stops playback; a null event is ignored.
     */
    public void onEvent(SelectionShowHideTabEvent selectionShowHideTabEvent) {
        if (selectionShowHideTabEvent != null
                && selectionShowHideTabEvent.isShowTab()) {
            stopServicePlayMp3();
        }
    }

    /**
     * Get callback from sdk
     * @param requestCode
     * @param resultCode
     * @param data
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("THU_AM", "Main onActivityResult() requestCode : " + requestCode);

        // Request 8101 with RESULT_OK may log the user out.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8101: {
                    logout(data);
                    break;
                }
            }
        }

        // Request 8001 is the singing result. On success the data is checked; otherwise
        // keyExtraResultCode 1 or 2 picks a message, and any other code shows nothing.
        if (requestCode == 8001 && data != null) {
            String toastMessage = "";
            if (resultCode == RESULT_OK) {
                getDataFromSdk(data);
            } else {
                int resultCodeFail = data.getIntExtra("keyExtraResultCode", -1);

                switch (resultCodeFail) {
                    case 1:
                        toastMessage = "Hát không đủ";
                        break;
                    case 2:
                        toastMessage = "Hủy hát";
                        break;
                    default:
                        break;
                }
            }

            if (toastMessage != null && toastMessage.length() > 0) {
                // One Toast is reused, so a new message replaces the text instead of stacking
                // another toast.
                if (toast == null) {
                    toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
                } else {
                    toast.setText(toastMessage);
                }
                toast.show();
            }
        }
    }

    private void logout(Intent data) {
        int outApp = data.getIntExtra("", 0);
        // On 1 the login screen opens in a new, cleared task with LOG_OUT set, and this activity
        // finishes; any other value does nothing.
        if (outApp == 1) { // OUT APP
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("LOG_OUT", true);
            startActivity(intent);
            finish();
        }
    }

    private void getDataFromSdk(Intent data) {
        boolean isWithVideoRecording = data.getBooleanExtra("keyExtraIsWithVideoRecording", false);
        String userMixFilePath = data.getStringExtra("keyExtraMixFilePath"); //Filename song
        // The float score is scaled by 100 and truncated: 0.756 gives 75.
        int score = (int) (data.getFloatExtra("keyExtraTotalScore", 0.0F) * 100.0);
        int pepsipoint = data.getIntExtra("keyExtraPepsiPoints", 0);
        int totalTime = data.getIntExtra("keyExtraSongDurationSec", 0);
        data.getIntExtra("keyExtraTotalRecordingDurationSec", 0);
        data.getIntExtra("keyExtraSingableRecordingDurationSec", 0);
        int len = VTApp.listPrograms.size();
        // The toast shows only when no program's id equals VTApp.programId.
        boolean matched = false;
        for (int i = 0; i < len; i++) {
            if (VTApp.programId == VTApp.listPrograms.get(i).getId()) {
                matched = true;
                // Duration is divided by 1000 with integer division before the comparison (180000
                // gives 180). Duration is checked before score, so a recording that fails both
                // only reports the duration. Each matching program is evaluated.
                if (totalTime / 1000 < VTApp.listPrograms.get(i).getMin_time()) {
                    dialogTrySing(getString(R.string.notify_total_time_record));
                } else if (score < VTApp.listPrograms.get(i).getMin_score()) {
                    dialogTrySing(getString(R.string.notify_Score));
                } else {
                    goToSaveRecord(score, isWithVideoRecording, userMixFilePath, pepsipoint);
                    // Storage is trimmed only after a recording passes both limits and the save
                    // screen is opened.
                    deleteRecursive();
                }
            }
        }
        if (!matched)
            CommonActivity.showToast(this, "Khong dung chuong trinh");
    }

    /**
     * The dialog can't be cancelled by back or an outside tap; only OK dismisses it.
     */
    private void dialogTrySing(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_notify_Score));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * When the folder holds more than ten entries, one entry per call is removed: a file directly,
     * or a directory's direct children and then the directory.
     */
    private void deleteRecursive() {
        String pathSong = Environment
                .getExternalStorageDirectory() + "/Pepsi KaraIdol Song";
        File f = new File(pathSong);
        if (f.isDirectory()) {
            File[] listfile = f.listFiles();
            // File.listFiles returns entries in no guaranteed order, so which entry is removed
            // depends on that order.
            int len = listfile.length;
            if (len > 10) {
                File child = listfile[0];
                if (child.exists()) {
                    if (child.isDirectory()) {
                        File[] listFileItem = child.listFiles();
                        int lengthItem = listFileItem.length;
                        for (int j = 0; j < lengthItem; j++) {
                            File itemFile = listFileItem[j];
                            try {
                                itemFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        child.delete();
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }

    /**
     * The integer score is widened to float here, so SCORE is stored as a float extra and must be
     * read back as one.
     */
    private void goToSaveRecord(float score, boolean isWithVideoRecording, String userMixFilePath, int pepsipoint) {
        Intent intent = new Intent(this,
                SaveRecordActivity.class);
        intent.putExtra("SCORE", score);
        intent.putExtra("PEPSI_POINT", pepsipoint);
        intent.putExtra("IS_VIDEO_RECORD", isWithVideoRecording);
        intent.putExtra("USER_MIX_FILE_PATH", userMixFilePath);
        startActivity(intent);
    }
}
