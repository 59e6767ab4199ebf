/*
 * Shows one user's profile with that user's recordings, and plays a recording in a small in-screen
 * player. On creation it reads the account id from the launching intent and sets the follow button
 * from the local follow list. It then posts two Volley requests: one returns the profile counts
 * and one returns pages of 30 recordings, and Gson turns both into models. The recordings fill a
 * swipe list that loads more pages as it scrolls and shares the recordObjs list with its adapter.
 * The adapter's play callback starts Mp3PlayerService and shows the mini player, which two
 * broadcast receivers keep up to date. Follow and like toggles change the UI first and then send
 * their requests; onStop stops playback and onDestroy cancels the tagged requests.
 */
package com.vn.zenrovan.main.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.FollowActivity;
import com.vn.zenrovan.activity.LoginActivity;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.adapter.SwipeAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.StringUtils;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.eventbus.NotiLikeRecord;
import com.vn.zenrovan.eventbus.SelectionUpdateListViewEvent;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.search.SearchFragment;
import com.vn.zenrovan.model.AccountInfo;
import com.vn.zenrovan.model.AccountInfoResult;
import com.vn.zenrovan.model.RecordResult;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.sevice.Mp3PlayerService;
import com.vn.zenrovan.untilview.ReplaceFragment;
import com.vn.zenrovan.untilview.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every view wired in initView, and implements ClickPlaySong so SwipeAdapter
 * can report a tap on a row's play control through clickPlaySong.
 */
public class UserOwnerActivity extends FragmentActivity implements View.OnClickListener,ClickPlaySong{
    private SwipeMenuListView mLvRecord;
    private TextView tvNickName, txtUserName, tvNumberFollow, tvNumberFollowing,
            tvNumberRecord, tvPoint, tvSongName, tvArtist;
    private RoundedImageView imAvatar;

    /**
     * True when the last page came back full, so onScroll may fetch the next page. onScroll clears
     * it before requesting, so the scroll callbacks that keep firing during the request send only
     * one request per page.
     */
    private boolean isLoading;
    /**
     * Page number sent to the server. It starts at 1 and is raised only by onScroll; pages 1 and
     * below mean a fresh load in requestService.
     */
    private int mNumberPage = 1;
    /**
     * Follow state behind the button label. It comes from the local database, is overwritten by
     * the server's isFollow value, and is flipped early by follwoUser.
     */
    private boolean isFollowed;
    private String accountId;
    private Button btnTheoDoi, btSing;
    private SwipeAdapter mSwipeAdapter;
    private DatabaseHandler dbHandler;
    /**
     * The same list instance is handed to SwipeAdapter in setAdapterList. Every change is made in
     * place and followed by notifyDataSetChanged, so the adapter keeps showing this exact list.
     */
    private List<Recorder> recordObjs;
    private LinearLayout lnFristRecord, lnPlayAudio;
    private ProgressBar pbLoading;

    //Like record
    private ImageView imLikeRecord;
    /**
     * Id and like state (1 liked, 0 not) of the record in the mini player; setLikeRecord toggles
     * intLike and sends recordId.
     */
    private String recordId;
    private int intLike;

    // play song
    private Intent serviceIntent;
    /**
     * isPlaying is set once playAudio has run. isPause follows the icon through changeIcon and is
     * flipped by the play/pause button. isUpdate stays false until the first progress broadcast
     * after the mini player is shown. mIsReload holds the flag passed to loadListRecoder.
     */
    private boolean isPlaying, mIsReload, isUpdate, isPause;
    /**
     * Index in recordObjs of the record shown in the mini player; like, hide and open actions use
     * it.
     */
    private int mPositionPlay;
    private String mLinkAudio, mSongName;

    // audio play music with link
    private ImageView ivAvatar, ivPlayPause;
    private ProgressBar pBProgress, pbPlaySong;

    /**
     * Tracks whether the progress receiver is registered, because Android throws
     * IllegalArgumentException when a receiver that is not registered is unregistered.
     */
    private boolean mBroadcastIsRegistered;
    /**
     * Last value passed to onpenFollow: 0 from the follower counter, 1 from the following counter.
     */
    int mTypeFollow;

    /**
     * Sends a screen view hit named "Profile". Any exception is caught and printed, so an
     * analytics problem does not stop onCreate.
     */
    private void immplementAnalytics() {
        try {
            Tracker t = ((VTApp) getApplication())
                    .getTracker(VTApp.TrackerName.APP_TRACKER);
            t.setScreenName("Profile");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: initView must bind the views before getBundleData, because checkFollowe
     * writes to the follow button at once and the responses write to the header text views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_owner);
        initView();
        immplementAnalytics();
        initService();
        getBundleData();
    }

    /**
     * Builds the one intent reused for every start of Mp3PlayerService, so its extras build up
     * across starts. It also registers the state receiver, which stays registered until onDestroy.
     */
    private void initService() {
        try {
            serviceIntent = new Intent(this, Mp3PlayerService.class);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(),
                    e.getClass().getName() + " " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        registerReceiver(broadcastReceiverState, new IntentFilter(
                "vipmobi.net.zinzin.state.pepsi"));
    }

    /**
     * Reads "KEY_ACCOUNT_ID" with "" as the default. With no extras, accountId stays null and both
     * requests below are still sent with it.
     */
    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            accountId = bundle.getString("KEY_ACCOUNT_ID", "");
            checkFollowe(accountId);
            Log.d("UserOwnerActivity", "accountId = " + accountId);
        }

        // The network is checked here and again inside getListRecoer; offline, only a toast is
        // shown and the screen keeps its layout defaults.
        if (CommonActivity.isNetworkConnected(this)) {
            getListRecoer(mNumberPage, false);
            getInfoUser(accountId);
        } else {
            CommonActivity.showToast(this, getString(R.string.no_internet));
        }
    }

    /**
     * Gives the button a first state from the locally stored followed ids, before getInfoUser's
     * response can replace it.
     */
    private void checkFollowe(String accountId) {
        List<String> listAccountFolows = VTApp.dbHandler.getAllAccount();
        isFollowed = checkFollow(accountId, listAccountFolows);
        settextBtnFollow(isFollowed);
    }

    /**
     * Linear scan with equals that returns true at the first match; an empty list gives false.
     */
    private boolean checkFollow(String accountId, List<String> listAccountFolows) {
        boolean isFollow = false;
        for (int i = 0, size = listAccountFolows.size(); i < size; i++) {
            String txt = listAccountFolows.get(i);
            if (txt.equals(accountId)) {
                return isFollow = true;
            }
        }
        return isFollow;
    }

    /**
     * Sends the token only when it is non-empty, plus the account id. A status of 200 leads to
     * parseRes; errors are only logged, so the header keeps its current values.
     */
    private void getInfoUser(String accountId) {
        final Map<String, String> postParam = new HashMap<>();
        if (VTApp.gToken != null && !VTApp.gToken.equals("")) {
            postParam.put("token", VTApp.gToken);
        }
        postParam.put("accountId", accountId);

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "https://api.karaoke.example/Loading/getAccount", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The status is read from the JSON body's "status" field and compared with
                        // 200; it is not the HTTP status of the transport.
                        int status = CommonActivity.parseInt(response, "status");
                        if (status == HttpURLConnection.HTTP_OK) {
                            parseRes(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("UserOwnerActivity", "arg0 : " + arg0);
            }
        });
        // Requests share this tag so that onDestroy can cancel them all at once.
        jsObjRequest.setTag("UserOwnerActivity");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Gson maps the whole response onto AccountInfoResult, and each count is shown through
     * String.valueOf. An isFollow of "1" or "0" overrides the local follow state; any other string
     * leaves isFollowed unchanged, but the label is still refreshed.
     */
    private void parseRes(JSONObject response) {
        Gson gson = new GsonBuilder().create();
        AccountInfoResult accountInfoResult = gson.fromJson(response.toString(), AccountInfoResult.class);
        AccountInfo accountInfo = accountInfoResult.getResult();
        if (accountInfo != null) {
            tvNumberFollow.setText(String.valueOf(accountInfo.getTotalFollower()));
            tvNumberFollowing.setText(String.valueOf(accountInfo.getTotalFollowing()));
            tvNumberRecord.setText(String.valueOf(accountInfo.getTotalRecords()));

            String total_points = accountInfo.getTotalPoints();
            tvPoint.setText("Pepsi Point: " + total_points);
            tvNickName.setText(accountInfo.getNickname());
            txtUserName.setText(accountInfo.getNickname());
            if (accountInfo.getAvatar() != null && !accountInfo.getAvatar().equals("")) {
                VTApp.getImageLoader().displayImage(accountInfo.getAvatar(), imAvatar);
            }

            String isFollow = accountInfo.getIsFollow();
            if (isFollow.equals("1")) {
                isFollowed = true;
            } else if (isFollow.equals("0")) {
                isFollowed = false;
            }
            settextBtnFollow(isFollowed);
        }
    }

    /**
     * setText Button Follow
     *
     * @param isFollow
     */

    private void settextBtnFollow(boolean isFollow) {
        if (isFollow) {
            btnTheoDoi.setText(getString(R.string.da_theo_doi));
        } else {
            btnTheoDoi.setText(getString(R.string.theo_doi));
        }
    }

    private void getListRecoer(int numberPage, boolean isReload) {
        if (CommonActivity.isNetworkConnected(this)) {
            loadListRecoder(numberPage, isReload);
        } else {
            CommonActivity.showToast(this, getString(R.string.no_internet));
        }
    }

    private void loadListRecoder(int numberPage, boolean isReload) {
        mIsReload = isReload;
        requestService(numberPage);
    }

    /**
     * Page 1 or lower is a fresh load: the spinner hides the list and recordObjs is cleared so new
     * results are not appended to old ones. Later pages append to it.
     */
    private void requestService(int numberPage) {
        if (numberPage <= 1) {
            showLoading();
            if (recordObjs != null) {
                recordObjs.clear();
            }
        }

        final Map<String, String> postParam = new HashMap<>();
        if (VTApp.gToken != null && !VTApp.gToken.equals("")) {
            postParam.put("token", VTApp.gToken);
        }
        postParam.put("type", "1");
        postParam.put("page", String.valueOf(numberPage));
        // Page size 30 must stay equal to the threshold in parseListRecord, or paging stops early
        // or never stops.
        postParam.put("size", String.valueOf(30));
        postParam.put("accountId", accountId);
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "https://api.karaoke.example/canhan/getAllRecorderOwner", postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int status = CommonActivity.parseInt(response, "status");
                        // A non-zero totalRecord replaces the record count before the status is
                        // checked. For example, a body with totalRecord 42 shows 42 even when the
                        // status is not 200.
                        int totalRecord = CommonActivity.parseInt(response, "totalRecord");

                        if (totalRecord != 0) {
                            tvNumberRecord.setText(String.valueOf(totalRecord));
                        }
                        // A status other than 200 reveals the sing button. closeLoading runs after
                        // either outcome, here and in the error listener, and brings back the list
                        // that showLoading hid.
                        if (status == HttpURLConnection.HTTP_OK) {
                            parseListRecord(response);
                        } else {
                            btSing.setVisibility(View.VISIBLE);
                        }
                        closeLoading();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("UserOwnerActivity", "arg0 = " + arg0.toString());
                closeLoading();
            }
        });

        jsObjRequest.setTag("UserOwnerActivity");
        VTApp.mRequestQueue.add(jsObjRequest);
    }


    /**
     * Sets isLoading from the page size. For example, 30 items keep isLoading true, so scrolling
     * to the end asks for page 2; 12 items set it false and paging stops. Results are appended,
     * and the empty-state layout is shown only when recordObjs is still empty.
     */
    private void parseListRecord(JSONObject response) {
        Gson gson = new GsonBuilder().create();
        RecordResult recordResult = gson.fromJson(response.toString(), RecordResult.class);
        List<Recorder> recorderList = recordResult.getResult();

        if (recorderList != null && recorderList.size() < 30) {
            isLoading = false;
        } else {
            isLoading = true;
        }
        if (recorderList != null && recorderList.size() > 0) {
            recordObjs = addList(recorderList);
            mSwipeAdapter.notifyDataSetChanged();
        }

        if (recordObjs.size() > 0) {
            lnFristRecord.setVisibility(View.GONE);
        } else {
            lnFristRecord.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends each item to recordObjs and returns that same list, so the assignment at the call
     * site keeps the adapter's instance.
     */
    private List<Recorder> addList(List<Recorder> songObjs) {
        int len = songObjs.size();
        for (int i = 0; i < len; i++) {
            recordObjs.add(songObjs.get(i));
        }
        return recordObjs;
    }

    /**
     * Show loading
     */
    void showLoading() {
        mLvRecord.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    /**
     * close loading
     */
    void closeLoading() {
        mLvRecord.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
    }

    /**
     * Binds the views, routes their clicks to onClick and applies the app typefaces. The mini
     * player and the empty-state layout start hidden. It ends with setAdapterList, which needs
     * mLvRecord already found.
     */
    private void initView() {
        dbHandler = new DatabaseHandler(this.getApplicationContext());
        lnFristRecord = (LinearLayout) findViewById(R.id.ll_main_record);
        lnFristRecord.setVisibility(View.GONE);
        imLikeRecord = (ImageView) findViewById(R.id.im_like_play_record);
        imLikeRecord.setOnClickListener(this);

        ivAvatar = (ImageView) findViewById(R.id.avatar_song);
        ivPlayPause = (ImageView) findViewById(R.id.iv_play_pause_song);
        ivAvatar.setOnClickListener(this);
        tvArtist = (TextView) findViewById(R.id.tv_artist);
        tvSongName = (TextView) findViewById(R.id.tv_song_name);
        pBProgress = (ProgressBar) findViewById(R.id.pb_progress);
        pbPlaySong = (ProgressBar) findViewById(R.id.pb_progress_song);
        lnPlayAudio = (LinearLayout) findViewById(R.id.ln_play_audio);
        lnPlayAudio.setVisibility(View.GONE);
        lnPlayAudio.setOnClickListener(this);

        btSing = (Button) findViewById(R.id.btn_sing_now);
        btSing.setOnClickListener(this);
        btnTheoDoi = (Button) findViewById(R.id.btn_follow);
        btnTheoDoi.setVisibility(View.VISIBLE);
        btnTheoDoi.setOnClickListener(this);
        imAvatar = (RoundedImageView) findViewById(R.id.im_users);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        txtUserName = (TextView) findViewById(R.id.tv_usename);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvNumberRecord = (TextView) findViewById(R.id.tv_numberRecord);
        tvNumberFollow = (TextView) findViewById(R.id.tv_number_follow);
        tvNumberFollowing = (TextView) findViewById(R.id.tv_number_following);

        btnTheoDoi.setTypeface(VTApp.typeface);
        tvNumberFollowing.setTypeface(VTApp.typefaceHome);
        tvNumberFollow.setTypeface(VTApp.typefaceHome);
        tvNumberRecord.setTypeface(VTApp.typefaceHome);
        tvPoint.setTypeface(VTApp.typeface);
        txtUserName.setTypeface(VTApp.typeface);
        tvNickName.setTypeface(VTApp.typefaceHome);
        tvSongName.setTypeface(VTApp.typeface);
        tvArtist.setTypeface(VTApp.typeface);
        tvSongName.setTypeface(VTApp.typeface);

        LinearLayout lnFollow = (LinearLayout) findViewById(R.id.ln_follow);
        LinearLayout lnFollowing = (LinearLayout) findViewById(R.id.ln_following);
        pbLoading = (ProgressBar) findViewById(R.id.pb_loading);

        // The settings button is shown as a back arrow; its click finishes the activity.
        ImageView imSetting = (ImageView) findViewById(R.id.btn_setting);
        imSetting.setImageResource(R.drawable.ic_back);
        imSetting.setOnClickListener(this);
        lnFollow.setOnClickListener(this);
        lnFollowing.setOnClickListener(this);

        mLvRecord = (SwipeMenuListView) findViewById(R.id.lv_record);
        // Opens the full player and stops the mini player's service so the two do not play at
        // once. It also clears the play flag on the row last started through the adapter.
        mLvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                openPlayRecord(position);
                stopServicePlayMp3();
                if (mPositionChangeIcon != -1) {
                    recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
                }
            }
        });
        // Image loading pauses while the list moves and resumes when it is idle.
        mLvRecord.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    VTApp.getImageLoader().resume();
                } else {
                    VTApp.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row reaches the end. For example, with 30 rows,
                // first visible 22 and 8 visible, 22 + 8 >= 30, so page 2 is requested. isLoading
                // is cleared first so the next scroll events do not request the page again.
                if (isLoading && visibleItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    isLoading = false;
                    mNumberPage++;
                    requestService(mNumberPage);
                }
            }
        });
        setAdapterList();
    }

    /**
     * Hands the chosen Recorder and its list position to PlayRecordActivity.
     */
    private void openPlayRecord(final int position) {
        Intent intent = new Intent(this, PlayRecordActivity.class);
        intent.putExtra("ZENROVAN_IDOL_RecordObject", recordObjs.get(position));
        intent.putExtra("KEY_POSITION", position);
        startActivity(intent);
    }

    /**
     * Creates the list and the adapter once, giving the adapter this activity as its ClickPlaySong
     * callback.
     */
    private void setAdapterList() {
        recordObjs = new ArrayList<Recorder>();
        mSwipeAdapter = new SwipeAdapter(this, recordObjs,this);
        mLvRecord.setAdapter(mSwipeAdapter);
    }

    /**
     * Runs on every progress broadcast. The first one after showLayoutPlayAudio swaps the loading
     * spinner for the play/pause icon. "counter", "mediamax" and "song_ended" are parsed as ints,
     * so a missing or non-numeric extra throws NumberFormatException. For example, mediamax "200"
     * with counter "50" fills a quarter of the bar.
     */
    private void updateUI(Intent serviceData) {
        if (!isUpdate) {
            isUpdate = true;
            pBProgress.setVisibility(View.GONE);
            ivPlayPause.setVisibility(View.VISIBLE);
            changeIcon(PLAY_CONTINUE);
        }
        String counter = serviceData.getStringExtra("counter");// timeplay
        String mediamax = serviceData.getStringExtra("mediamax");// time media
        String strSongEnded = serviceData.getStringExtra("song_ended");// song ended
        int seekMax = Integer.parseInt(mediamax);
        int seekCur = Integer.parseInt(counter);

        int songEnded = Integer.parseInt(strSongEnded);

        pbPlaySong.setMax(seekMax);
        pbPlaySong.setProgress(seekCur);
        // When song_ended is 1, the icon returns to play and the current record's play flag is
        // cleared; the receiver stays registered.
        if (songEnded == 1) {
            changeIcon(PLAY_PAUSE);
            updateListview(false, typeAudio);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_setting:
                finish();
                break;
            case R.id.btn_follow:
                follwoUser();
                break;
            case R.id.ln_follow:
                // The follower and following lists open only when their counter is neither "0" nor
                // empty.
                if (!tvNumberFollow.getText().equals("0") && !tvNumberFollow.getText().equals("")) {
                    onpenFollow(0);
                }
                break;
            case R.id.ln_following:
                if (!tvNumberFollowing.getText().equals("0")
                        && !tvNumberFollowing.getText().equals("")) {
                    onpenFollow(1);
                }
                break;
            // Tapping the mini player's avatar toggles play and pause; tapping anywhere else on
            // the mini player opens the full player for mPositionPlay.
            case R.id.avatar_song:
                changeState(7);
                break;
            case R.id.ln_play_audio:
                openPlayRecord(mPositionPlay);
                break;

            case R.id.im_like_play_record:
                // Liking needs a token; with an empty token the user is sent to LoginActivity
                // instead.
                if (!VTApp.gToken.equals("")) {
                    setLikeRecord();
                } else {
                    gotoLogin();
                }
                break;

            case R.id.tv_search:
                openSearch();
                break;
            // Leads to MainActivity and finishes this screen.
            case R.id.btn_sing_now:
                Intent intent = new Intent(UserOwnerActivity.this, MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * State codes: 2 comes from the state receiver when the service reports 0, and clears
     * isPlaying, the icon and the list flag. 5 stops everything, 6 pauses the UI and 7 toggles
     * play and pause. Any other value is ignored.
     */
    private void changeState(int state) {
        switch (state) {
            case 2:
                changeIcon(PLAY_PAUSE);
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
            default:
                break;
        }
    }

    /**
     * While playing, isPause is flipped and sent to the service as "pause". For example, a running
     * song gets pause=true, the icon turns to play and the progress receiver is unregistered. The
     * next tap sends pause=false and registers it again. If nothing is playing, playback starts
     * from mLinkAudio. The "pause" extra stays on serviceIntent, so later starts carry its last
     * value.
     */
    private void buttonPlayPauseClick() {
        if (isPlaying) {
            isPause = !isPause;
            serviceIntent.putExtra("pause", isPause);
            startService(serviceIntent);
            if (isPause) {
                changeState(6);
                updateListview(false,typeAudio);
            } else {
                updateListview(true,typeAudio);
                playContinueAudio();
            }
        } else {
            updateListview(true,typeAudio);
            changeIcon(PLAY_CONTINUE);
            playAudio();
        }
    }

    /**
     * Puts the link and the name on the shared intent, with a null name sent as "", and starts the
     * service. Once started, the progress receiver is registered so updateUI gets progress.
     * Offline, only the icon goes back to play and a toast is shown.
     */
    private void playAudio() {
        synchronized (this){
        isPlaying = true;
        if (CommonActivity.isNetworkConnected(this)) {
            synchronized (this) {
                if (serviceIntent != null) {
                    serviceIntent.putExtra("LINK_PLAY_AUDIO", mLinkAudio);
                    serviceIntent.putExtra("NAME_SONG", StringUtils.isNull(mSongName) ? "" : mSongName);
                    try {
                        startService(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), e.getClass().getName() + " " + e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                    registerReceiver(broadcastReceiver, new IntentFilter("vipmobi.net.zinzin.seekprogress.pepsi"));
                    mBroadcastIsRegistered = true;
                }


            }
        } else {
            changeIcon(PLAY_PAUSE);
            CommonActivity.showToast(this, getString(R.string.no_internet));
        }
    }
    }


    /**
     * The resume itself was already sent by buttonPlayPauseClick with pause=false; this method
     * only restores the icon and the progress updates.
     */
    private void playContinueAudio() {
        // change icon & register progress receiver
        changeIcon(PLAY_CONTINUE);
        if (serviceIntent != null) {
            registerReceiver(broadcastReceiver, new IntentFilter("vipmobi.net.zinzin.seekprogress.pepsi"));
            mBroadcastIsRegistered = true;
        }
    }



    /**
     * Sets the play flag on the record held by dataHelper. It is the same object playSong took
     * from recordObjs, so the row changes after notifyDataSetChanged.
     */
    private void updateListview(boolean isPlay, int positionTypeItem) {
        if (dataHelper != null ) {
            if (dataHelper.getRecordObj()!= null) {
                    if (isPlay) {
                        dataHelper.getRecordObj().setPlayRecord(true);
                    } else {
                        dataHelper.getRecordObj().setPlayRecord(false);
                    }
                if (mSwipeAdapter != null) {
                    mSwipeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Unregistering the receiver stops progress updates while paused; a failure is shown as a
     * toast.
     */
    private void pauseMyPlayService() {
        // change Icon & Service
        changeIcon(PLAY_PAUSE);
        updateListview(false, typeAudio);
        if (mBroadcastIsRegistered) {
            try {
                unregisterReceiver(broadcastReceiver);
                mBroadcastIsRegistered = false;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        e.getClass().getName() + " " + e.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Full stop: clears isPlaying, shows the play icon, hides the mini player and stops the
     * service.
     */
    private void stopMusic() {
        isPlaying = false;
        changeIcon(PLAY_PAUSE);
        hideLayoutPlayAudio();
        stopServicePlayMp3();
    }

    /**
     * Stops the service by class, hides the mini player and shuts down the view-report scheduler.
     * shutdownNow drops its delayed task, so a record stopped before the minimum time is not
     * reported.
     */
    private void stopServicePlayMp3() {
        isPlaying = false;
        try {
            stopService(new Intent(this, Mp3PlayerService.class));
            hideLayoutPlayAudio();
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the mini player is visible. It clears the play flag on the mPositionPlay row
     * and empties dataHelper's record, so a later clickPlaySong on the same row plays again.
     */
    private void hideLayoutPlayAudio() {
        if (lnPlayAudio != null && lnPlayAudio.isShown()) {
            lnPlayAudio.setVisibility(View.GONE);
            recordObjs.get(mPositionPlay).setPlayRecord(false);
            mSwipeAdapter.notifyDataSetChanged();
            dataHelper.setRecordObj(null);
        }
    }

    /**
     * Keeps isPause in step with the icon: PLAY_CONTINUE means playing and shows the pause
     * drawable, PLAY_PAUSE shows the play drawable.
     */
    private void changeIcon(int icon) {
        switch (icon) {
            case PLAY_CONTINUE:
                isPause = false;
                ivPlayPause.setImageResource(R.drawable.ic_btn_pause);
                break;
            case PLAY_PAUSE:
                isPause = true;
                ivPlayPause.setImageResource(R.drawable.ic_btn_play);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the like locally first. For example, a liked record with 10 likes drops to 9 and
     * sends type 8; an unliked one with 10 rises to 11 and sends type 5. Offline, the local change
     * stays but nothing is sent. An intLike other than 0 or 1 sends nothing.
     */
    private void setLikeRecord() {
        int typeLike = 0;
        if (intLike == 1) {
            typeLike = 8;
            intLike = 0;
            imLikeRecord.setImageResource(R.drawable.ic_btn_heart);
            recordObjs.get(mPositionPlay).setLike(0);
            recordObjs.get(mPositionPlay).setTotalLike(recordObjs.get(mPositionPlay).getTotalLike() - 1);
        } else if (intLike == 0) {
            typeLike = 5;
            intLike = 1;
            imLikeRecord.setImageResource(R.drawable.ic_btn_like);
            recordObjs.get(mPositionPlay).setLike(1);
            recordObjs.get(mPositionPlay).setTotalLike(recordObjs.get(mPositionPlay).getTotalLike() + 1);
        }
        mSwipeAdapter.notifyDataSetChanged();
        if (CommonActivity.isNetworkConnected(this)) {
            if (typeLike != 0) {
                CommonActivity.likeRecord(recordId, typeLike, imLikeRecord);
            }
        }
    }

    /**
     * Following needs a token; with an empty token the user is sent to LoginActivity instead.
     */
    private void follwoUser() {
        if (VTApp.gToken.equals("")) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
        } else {
            int type;
            // The follow state is flipped before the server answers. Type 1 follows and type 2
            // unfollows, and the flip is reverted if the request fails or the server reports failure.
            if (isFollowed) {
                type = 2;
                isFollowed = false;
            } else {
                isFollowed = true;
                type = 1;
            }
            follower(accountId, type);
            // The button stays disabled until the response or error listener enables it again, so
            // a second toggle cannot start while a request is pending.
            btnTheoDoi.setEnabled(false);
        }
    }

    /**
     * Worked case: when already followed, a tap sends type 2 and sets isFollowed false. On an
     * error or a status other than 200, isFollowed becomes (type == 2), which is true again. A
     * status of 200 leads to parseFolow.
     */
    private void follower(final String accountId, final int type) {
        Map<String, String> postParam = new HashMap<>();
        postParam.put("token", VTApp.gToken);
        postParam.put("accountId", accountId);
        postParam.put("type", "" + type);
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, "https://api.karaoke.example/player/followingAccount", postParam, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                btnTheoDoi.setEnabled(true);
                int status = CommonActivity.parseInt(response, "status");
                if (status == HttpURLConnection.HTTP_OK) {
                    parseFolow(response, accountId, type);
                } else {
                    isFollowed = type == 2;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                btnTheoDoi.setEnabled(true);
                isFollowed = type == 2;
            }
        });
        jsObjRequest.setTag("UserOwnerActivity");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Reads the "result" object's success flag. On success the id is added to or removed from the
     * local database, so checkFollowe agrees the next time the screen opens. On failure the state
     * and the label go back to what they were before the tap.
     */
    private void parseFolow(final JSONObject response, final String accountId, final int type) {
        JSONObject jsonObject = CommonActivity.parseJSONObject(response, "result");
        boolean success = parseBoolean(jsonObject, "success");
        if (success) {
            String message = getResources().getString(R.string.follow_success);
            if (type == 1) {
                dbHandler.addAccountFolow(accountId);
                btnTheoDoi.setText(getString(R.string.da_theo_doi));
            } else if (type == 2) {
                dbHandler.deleteAccountFollow(accountId);
                btnTheoDoi.setText(getString(R.string.theo_doi));
            }
        } else {
            String message = getResources().getString(R.string.fail_change);
            if (type == 1) {
                isFollowed = false;
                btnTheoDoi.setText(getString(R.string.theo_doi));
            } else if (type == 2) {
                isFollowed = true;
                btnTheoDoi.setText(getString(R.string.da_theo_doi));
            }
        }
    }

    /**
     * A JSONException is caught, so a missing or non-boolean value gives false.
     */
    private boolean parseBoolean(final JSONObject jsonObject, final String key) {
        boolean result = false;
        try {
            result = jsonObject.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows a new SearchFragment through the ReplaceFragment helper using the support fragment
     * manager.
     */
    private void openSearch() {
        FragmentManager manager = getSupportFragmentManager();
        ReplaceFragment replaceFragment = new ReplaceFragment();
        replaceFragment.replace(manager, new SearchFragment(), null);
    }

    /**
     * Opens FollowActivity for this account and clears the play flag on the row last started
     * through the adapter.
     */
    private void onpenFollow(int type) {
        mTypeFollow = type;
        gotoFollowActivity(type);

        if (mPositionChangeIcon != -1) {
            recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
        }
    }

    private void gotoFollowActivity(int type) {
        Intent intent = new Intent(this, FollowActivity.class);
        intent.putExtra("type_follow", type);
        intent.putExtra("ARG_FROM_USER", 1);
        intent.putExtra("ACCOUNT_ID", accountId);
        startActivity(intent);
    }

    /**
     * The isRegistered check avoids registering twice, which greenrobot EventBus rejects with an
     * exception; onStop unregisters.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("UserOwnerActivity", "onPause()...");
    }

    /**
     * Stopping the activity also stops playback, so leaving this screen always ends the mini
     * player.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.d("UserOwnerActivity", "onStop()...");
        stopServicePlayMp3();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Applies a like change only when the position is inside the list and the ids match, so a
     * reloaded or shorter list is not changed at the wrong row. For example, like 1 on a row with
     * 4 likes gives 5 and marks it liked; any other value gives 3 and unmarks it.
     */
    @SuppressWarnings("unused")
    public void onEvent(NotiLikeRecord notiLikeRecord) {
        if (notiLikeRecord != null) {
            int position = notiLikeRecord.getPosition();
            if (position < recordObjs.size()) {
                if (notiLikeRecord.getRecorder() != null) {
                    if (recordObjs.get(position).getId().equals(notiLikeRecord.getRecorder().getId())) {
                        if (notiLikeRecord.getLike() == 1) {
                            recordObjs.get(position).setTotalLike(recordObjs.get(position).getTotalLike() + 1);
                            recordObjs.get(position).setLike(1);
                        } else {
                            recordObjs.get(position).setTotalLike(recordObjs.get(position).getTotalLike() - 1);
                            recordObjs.get(position).setLike(0);
                        }
                        mSwipeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Cancels every request tagged "UserOwnerActivity", so no callback writes to the views after
     * they are gone. It clears the shared song and record in DataHelper and unregisters the state
     * receiver from initService, and the progress receiver too if it is flagged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        VTApp.mRequestQueue.cancelAll("UserOwnerActivity");

        dataHelper.setSongObj(null);
        dataHelper.setRecordObj(null);
        unregisterReceiver(broadcastReceiverState);
        if (broadcastReceiver != null && mBroadcastIsRegistered) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Play/pause icon states
     */
    private static final int PLAY_PAUSE = 0;
    /**
     * Icon states used by changeIcon.
     */
    private static final int PLAY_CONTINUE = 1;
    /**
     * One scheduler per played record: created in schedulerReview, shut down when a new record
     * starts or playback stops.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Maps the service's "state_media" values: 0 goes through changeState(2), 2 shows the play
     * icon and 3 shows the pause icon. Other values, or a missing key, are ignored.
     */
    private BroadcastReceiver broadcastReceiverState = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("state_media")) {
                        switch (intent.getIntExtra("state_media", 0)) {
                            case 0:
                                changeState(2);
                                break;
                            case 2:
                                changeIcon(PLAY_PAUSE);
                                break;
                            case 3:
                                changeIcon(PLAY_CONTINUE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };
    /**
     * Sends each progress broadcast to updateUI; registered only while playback is active.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI(intent);
        }
    };
    /**
     * App-wide holder from VTApp, read when the activity is constructed; it holds the Recorder
     * currently playing.
     */
    DataHelper dataHelper = VTApp.getDataHelper();
    /**
     * Index of the last row started through the adapter, -1 until the first; used to clear that
     * row's play flag.
     */
    int mPositionChangeIcon = -1;
    Recorder mRecorder;
    /**
     * Set to 1 by playRecord and passed to updateListview.
     */
    private int typeAudio;

    /**
     * Plays only when nothing is current or the tapped id differs from the current one. For
     * example, tapping row 3 while row 3's record is playing changes no playback, while tapping
     * row 5 replaces it.
     */
    @Override
    public void clickPlaySong(int position) {
        // reset the previous item and play the selected one
        if (mPositionChangeIcon != -1) {
            recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
        }
        mPositionChangeIcon = position;
        mPositionPlay = position;

        Recorder objRecord = dataHelper.getRecordObj();
        if (objRecord != null) {
            if (!recordObjs.get(position).getId().equals(objRecord.getId())) {
                dataHelper.setRecordObj(null);
                playSong(position);
            }
        } else {
            playSong(position);
        }
    }

    /**
     * Stores the record in dataHelper and flags it, refreshes the list, then starts playback
     * through playRecord.
     */
    private void playSong(int position) {
        mPositionPlay = position;
        dataHelper.setRecordObj(recordObjs.get(position));
        dataHelper.getRecordObj().setPlayRecord(true);
        recordObjs.get(position).setPlayRecord(true);
        mSwipeAdapter.notifyDataSetChanged();
        playRecord(recordObjs.get(position));
    }

    /**
     * Fills the mini player and the like icon and saves the link, name, id and like state. Online,
     * it cancels the previous view report, schedules a new one and starts playback. Offline, the
     * mini player shows but nothing plays.
     */
    public void playRecord(final Recorder record) {
        mRecorder = record;
        typeAudio = 1;
        showLayoutPlayAudio(record.getAvatar_recorder(), record.getSongName(),
                record.getNickname());
        imLikeRecord.setVisibility(View.VISIBLE);
        mLinkAudio = record.getLinkRecord();
        mSongName = record.getSongName();
        recordId = record.getId();
        intLike = record.getLike();
        if (intLike == 0) {
            imLikeRecord.setImageResource(R.drawable.ic_btn_heart);
        } else if (intLike == 1) {
            imLikeRecord.setImageResource(R.drawable.ic_btn_like);
        }
        if (CommonActivity.isNetworkConnected(this)) {
            if (scheduler != null && !scheduler.isShutdown()) {
                scheduler.shutdownNow();
                scheduler = null;
            }
            schedulerReview(record);
            playAudio();
        } else {
            CommonActivity
                    .showToast(this, getString(R.string.no_internet));
        }

    }

    /**
     * Sets VTApp.minTimeReview from the program whose id matches the record's; the last match wins
     * and no match keeps the old value. A one-shot task then calls review with the record id and 7
     * after that many seconds if online. For example, a minimum of 30 reports the view 30 seconds
     * after the start unless playback stops first.
     */
    private void schedulerReview(final Recorder record) {
        for (int i = 0, len = VTApp.listPrograms.size(); i < len; i++) {
            if (record.getProgramId() == VTApp.listPrograms.get(i).getId()) {
                VTApp.minTimeReview = VTApp.listPrograms.get(i).getMinViewTime();
            }
        }

        // report a view once the record has played for the minimum time
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Log.d("UserOwnerActivity", "schedulerReview run() ");
                if (CommonActivity.isNetworkConnected(UserOwnerActivity.this)) {
                    CommonActivity.review(record.getId(), 7, null);
                }
            }
        }, VTApp.minTimeReview, TimeUnit.SECONDS);
    }

    /**
     * The spinner replaces the play/pause icon and isUpdate is reset, so updateUI swaps them back
     * on the first progress broadcast.
     */
    private void showLayoutPlayAudio(String avatar, String title, String artist) {
        pBProgress.setVisibility(View.VISIBLE);
        VTApp.getImageLoader().displayImage(avatar,
                ivAvatar);
        tvSongName.setText(title);
        tvArtist.setText(artist);
        ivPlayPause.setVisibility(View.GONE);
        isUpdate = false;
        if (lnPlayAudio != null && !lnPlayAudio.isShown()) {
            lnPlayAudio.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles only typeSong 1 and mirrors updateListview: it sets the current record's play flag
     * from the event and refreshes the list.
     */
    @SuppressWarnings("unused")
    public void onEvent(SelectionUpdateListViewEvent event) {
        if (event.getTypeSong() == 1) {
            if (dataHelper != null) {
                if (dataHelper.getRecordObj() != null) {
                    if (event.isPlayOrPause()) {
                        dataHelper.getRecordObj().setPlayRecord(true);
                    } else {
                        dataHelper.getRecordObj().setPlayRecord(false);
                    }
                    if (mSwipeAdapter != null) {
                        mSwipeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
