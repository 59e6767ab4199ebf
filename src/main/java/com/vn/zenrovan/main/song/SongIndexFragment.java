/*
 * Shows one tab of a paged song list fetched from a server, lets the user preview a song through
 * the hosting MainActivity, and starts a sing session from a song package kept on external
 * storage. Pages of 30 songs are requested by filter id when the tab first becomes visible, then
 * again each time the list is scrolled to its end. Each page is appended to mListSongs, the same
 * list object the adapter renders. Preview state is shared with other tabs through DataHelper's
 * current song and EventBus events, which arrive only between onResume and onStop. A row tap
 * either pushes a package already on disk or downloads it first, with the downloader reporting
 * back through onTaskCompleted. Results for request code 8001 come back in onActivityResult, which
 * checks duration and score against the current program before opening the save screen.
 */
package com.vn.zenrovan.main.song;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.SettingActivity;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.adapter.SongListAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.DownloadFileFromURL;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.common.callback.OnTaskCompleted;
import com.vn.zenrovan.eventbus.SelectionShowHideTabEvent;
import com.vn.zenrovan.eventbus.SelectionUpdateListViewEvent;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.SongObj;
import com.vn.zenrovan.model.SongResult;
import com.vn.zenrovan.scroll.ScrollTabHolderFragment;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SongIndexFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener,
        ClickPlaySong,OnTaskCompleted {
    /**
     * Shown in place of the list only when getListSong finds no network connection.
     */
    private TextView mTvNodata;
    /**
     * Root view inflated once and cached, so a tab recreated by the pager reuses its rows and
     * header instead of rebuilding them.
     */
    private View v;
    /**
     * mPosition is the tab index passed on to the scroll holder; mFilterId is sent to the server
     * as filterId for every page of this tab.
     */
    private int mPosition, mFilterId;
    private String TAG_REQUEST = SongIndexFragment.class.getSimpleName();
    /**
     * Last page requested; onScroll increments it before each load-more request, so page numbers
     * start at 1 and only grow.
     */
    private int mNumberPage = 1;
    private ListView mListView;
    private ProgressBar mProgressBar;
    /**
     * isLoading is true only after a full page of 30 arrives, and it means another page may be
     * fetched; onScroll clears it before requesting so one scroll reaching the end sends a single
     * request.
     */
    private boolean isLoading, needLoadData = false, isShownToUser = false, isLoadedOnce = false;
    private SongListAdapter songListAdapter;
    ArrayList<SongObj> mListSongs;

    DataHelper dataHelper = VTApp.getDataHelper();
    /**
     * Row whose play icon was last switched on by clickPlaySong, or -1 when this tab has started
     * no preview.
     */
    int mPositionChangeIcon = -1;
    private int mPositionPlaySong;
    MainActivity mainActivity;
    /**
     * Folder on external storage holding one subfolder per song id; it is created in initView and
     * given to the downloader as its target.
     */
    private File workDir;
    private ProgressDialog pDialog;
    private Toast toast;

    String nameSong;
    private DownloadFileFromURL downloadFileFromURL;
    private String fileMetadataZip;

    /**
     * Arguments go in a Bundle rather than constructor fields so the framework can restore them
     * when it recreates the fragment.
     */
    public static Fragment newInstance(int position, int filterId) {
        SongIndexFragment f = new SongIndexFragment();
        Bundle b = new Bundle();
        b.putInt("POSITION", position);
        b.putInt("FILTER_ID", filterId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every call, but the view below is built only once.
        mPosition = getArguments().getInt("POSITION");
        mFilterId = getArguments().getInt("FILTER_ID");
        // A cached view still attached to its old container must be detached first, because a view
        // cannot be added to a second parent.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_index_song, container, false);
            initView(inflater);
            setAdapterListSong();
            Log.d("SongIndexFragment", "onCreateView !!!!!");
            // Set by setUserVisibleHint when the tab became visible before its view existed; page
            // 1 is loaded here instead, and the flag is cleared so it runs once.
            if (needLoadData) {
                Log.d("SongIndexFragment", "onCreateView LoadData ");
                getListSong(mFilterId, 1);
                needLoadData = false;
            }
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null)
                parent.removeView(v);
        }
        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current rows as parcelables under the key "SongObj", which requires SongObj
        // to be Parcelable.
        outState.putParcelableArrayList("SongObj", mListSongs);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isShownToUser) {
                if (getView() == null) {
                    Log.d("SongIndexFragment", "view is not initialized!!!!!");
                    needLoadData = true;
                } else if (!isLoadedOnce) {
                    Log.d("SongIndexFragment", "view is initialized first time");
                    getListSong(mFilterId, mNumberPage);
                }
            }
            // isLoadedOnce is set even when the load was only deferred, so later returns to this
            // tab never fetch the list again.
            isShownToUser = true;
            isLoadedOnce = true;
        } else if (isShownToUser) {
            isShownToUser = false;
        }
    }

    private void initView(LayoutInflater inflater) {
        // The same folder path is rebuilt in sing and deleteRecursive, so the three must stay in
        // step.
        String path = Environment.getExternalStorageDirectory() + "/Pepsi KaraIdol Song";
        workDir = new File(path);
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        mTvNodata = (TextView) v.findViewById(R.id.txt_nodata);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mListView = (ListView) v.findViewById(R.id.lv_Song);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder header added below, so list position p maps to
                // mListSongs index p - 1; for example, tapping position 1 sings the first song.
                if (position >= 1) {
                    // Clears the preview flag on the previously played row before the sing flow
                    // starts.
                    if (mPositionChangeIcon != -1) {
                        mListSongs.get(mPositionChangeIcon).setPlaySong(false);
                    }
                    sing(mListSongs.get(position - 1));
                }
            }
        });
        // An empty header row reserves space at the top for the tab bar drawn over the list.
        View placeHolderView = inflater.inflate(R.layout.header_placeholder, mListView, false);
        if (ViewPagerStyleActivity.isSony) {
            // Adds 400 px of extra top padding when that flag is set.
            placeHolderView.setPadding(0, 400, 0, 0);
        }
        mListView.addHeaderView(placeHolderView);
    }

    private void setAdapterListSong() {
        // The adapter keeps this list object; later pages are appended to it in place, so it must
        // not be replaced with a new list.
        mListSongs = new ArrayList<SongObj>();
        songListAdapter = new SongListAdapter(getActivity(), mListSongs, SongIndexFragment.this);
        mListView.setAdapter(songListAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;
        }
        mListView.setSelectionFromTop(1, scrollHeight);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each scroll is forwarded with this tab's index so the holder can move the shared header
        // for the visible tab.
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        }

        if (isLoading) {
            // load more
            if (visibleItemCount > 0
                    && ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
                mNumberPage++;
                isLoading = false;
                getListSong(mFilterId, mNumberPage);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Image loading is paused while the list moves and resumed once it stops, so the loader
        // does less work during a fling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            VTApp.getImageLoader().resume();
        } else {
            VTApp.getImageLoader().pause();
        }
    }

    /**
     * type is the filter id and numberPage the 1-based page; the progress bar is shown only for
     * page 1, while later pages load under the existing rows.
     */
    private void getListSong(int type, int numberPage) {
        if (CommonActivity.isNetworkConnected(getActivity())) {
            mTvNodata.setVisibility(View.GONE);
            if (numberPage == 1) {
                showLoading();
            }

            Map<String, String> postParam = new HashMap<String, String>();
            postParam.put("filterId", String.valueOf(type));
            postParam.put("page", String.valueOf(numberPage));
            // A page size of 30 matches the threshold in parseListRecord that decides whether more
            // pages follow.
            postParam.put("size", String.valueOf(30));
            postParam.put("appid", "YOUR_APP_ID");

            // The tag carries the filter id, so onDestroy cancels only the requests of this tab's
            // filter.
            TAG_REQUEST = SongIndexFragment.class.getSimpleName() + type;
            requestGetListSong(postParam);
        } else {
            // With no connection, no request is made and the progress bar is hidden.
            mTvNodata.setText(getActivity().getString(R.string.no_network));
            mTvNodata.setTypeface(VTApp.typeface);
            mTvNodata.setVisibility(View.VISIBLE);

            closeLoading();
        }
    }

    private void requestGetListSong(Map<String, String> postParam) {
        // POSTs the form parameters and receives a JSON object; the progress bar is closed on
        // success and error alike.
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
                "https://api.songs.example/thuam/getListSongs", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Rows are added only when the body's own status field is 200; any other
                        // status just closes the loading indicator.
                        if (CommonActivity.parseInt(response, "status") == 200) {
                            parseListRecord(response);
                        }
                        closeLoading();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("SongIndexFragment", "arg0 = " + error.toString());
                closeLoading();
            }
        });

        // The tag lets onDestroy cancel this request through cancelAll.
        jsObjRequest.setTag(TAG_REQUEST);

        VTApp.mRequestQueue.add(jsObjRequest);
    }

    private void parseListRecord(JSONObject response) {
        // Gson maps the whole response into SongResult, and its result list holds the songs of
        // this page.
        Gson gson = new GsonBuilder().create();
        SongResult songResult = gson.fromJson(response.toString(), SongResult.class);
        List<SongObj> songObjs = songResult.getResult();
        // A page shorter than 30 is taken as the last one, which ends load-more; a full page lets
        // onScroll ask for the next.
        if (songObjs != null && songObjs.size() < 30) {
            isLoading = false;
        } else {
            isLoading = true;
        }
        if (songObjs != null && songObjs.size() > 0) {
            mListSongs = addList(songObjs);
            songListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends each song to mListSongs and returns that same list, so the assignment in
     * parseListRecord keeps the adapter's reference valid.
     */
    private ArrayList<SongObj> addList(List<SongObj> songObjs) {
        int len = songObjs.size();
        for (int i = 0; i < len; i++) {
            mListSongs.add(songObjs.get(i));
        }
        return mListSongs;
    }

    void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    void closeLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check keeps a second onResume without an onStop in between from registering twice,
        // which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        // Event delivery and any running download (its progress dialog closed) stop together once
        // the fragment is no longer visible.
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        cancelTaskDowload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stopped tab still takes the page it asked for; pending list requests end with it.
        VTApp.mRequestQueue.cancelAll(TAG_REQUEST);
    }

    @Override
    public void onDestroyView() {
        // Hides the shared tab bar through an event; the cached view itself survives for the next
        // onCreateView.
        super.onDestroyView();
        EventBus eventBus = EventBus.getDefault();
        eventBus.post(new SelectionShowHideTabEvent(false));
        if (isShownToUser) {
            isShownToUser = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity, or this cast throws; playSong later hands songs to it.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void clickPlaySong(int pos) {
        if (mPositionChangeIcon != -1) {
            mListSongs.get(mPositionChangeIcon).setPlaySong(false);
        }

        mPositionChangeIcon = pos;
        mPositionPlaySong = pos;
        SongObj songObjHelper = dataHelper.getSongObj();
        if (songObjHelper != null) {
            if (mListSongs.get(pos).getId() != songObjHelper.getId()) {
                dataHelper.setSongObj(null);
                playSong(pos);
            }
        } else {
            playSong(pos);
        }
    }

    private void playSong(int pos) {
        // The song becomes the app-wide current song in DataHelper and is marked as playing before
        // the adapter redraws, so its row shows the playing icon.
        dataHelper.setSongObj(mListSongs.get(pos));
        dataHelper.getSongObj().setPlaySong(true);
        songListAdapter.notifyDataSetChanged();
        mainActivity.playSong(mListSongs.get(pos));
    }

    /**
     * greenrobot EventBus delivers events to methods named onEvent by parameter type; only type 0
     * events change anything here.
     */
    public void onEvent(SelectionUpdateListViewEvent selectionUpdateListViewEvent) {
        if (selectionUpdateListViewEvent.getTypeSong() == 0) {
            // Every song tab gets type 0 events; only a tab that started a preview through
            // clickPlaySong has a row to update.
            if (mPositionChangeIcon != -1)
                mListSongs.get(mPositionPlaySong).setPlaySong(selectionUpdateListViewEvent.isPlayOrPause());
            // The shared current song is updated even when this tab did not start it, so a row
            // showing that object also changes its icon.
            if (dataHelper != null && dataHelper.getSongObj() != null) {
                if (selectionUpdateListViewEvent.isPlayOrPause()) {
                    dataHelper.getSongObj().setPlaySong(true);
                } else {
                    dataHelper.getSongObj().setPlaySong(false);
                }
                if (songListAdapter != null) {
                    songListAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Cancels the running download with interrupt allowed, so onTaskCompleted sees it as cancelled
     * and skips the push.
     */
    private void cancelTaskDowload() {
        if (downloadFileFromURL != null) {
            downloadFileFromURL.cancel(true);
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    private void sing(SongObj songObj) {
        // Clears any preview song, then stores the song's id and name under keys that
        // goToSaveRecord reads back later.
        if (CommonActivity.isNetworkConnected(getActivity())) {
            dataHelper.setSongObj(null);
            CommonActivity.putString("SONG_ID_THU_AM", String.valueOf(songObj.getId()));
            CommonActivity.putString("ZENROVAN_IDOL_NAME_SONG_SAVE", songObj.getSongName());
                        nameSong = songObj.getSongName();
            // show progressdialog load song
            showProgressDialog();
            // Each song has its own folder named after its id under the working folder.
            String filedataZip = Environment.getExternalStorageDirectory() + "/Pepsi KaraIdol Song/" + songObj.getId();
            checkFileExists(filedataZip);
            // A complete package on disk is pushed at once; otherwise it is downloaded, and the
            // type code 3 given here is the one onTaskCompleted matches.
            if (checkFileExists(filedataZip)) {
                pushSongToSDK(filedataZip, nameSong);
            } else {
                downloadFileFromURL = new DownloadFileFromURL(getActivity(),
                        SongIndexFragment.this,
                        songObj.getMetadata(),
                        3,
                        workDir,
                        String.valueOf(songObj.getId()));
                downloadFileFromURL.execute();
            }
        } else {
            CommonActivity.showToast(getActivity(), getString(R.string.no_network));
        }
    }

    /**
     * Check ton tai file pushSong
     */
    private boolean checkFileExists(String filedataZip) {
        // A package counts as present only when the folder and both its m and b entries exist; any
        // one missing means a fresh download.
        File file = new File(filedataZip);
        String mAudio = filedataZip + "/m";
        String mData = filedataZip + "/b";
        File fileAudio = new File(mAudio);
        File fileData = new File(mData);
        if (file.exists() && fileAudio.exists() && fileData.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Show Progressdialog
     */
    private void showProgressDialog() {
        // Each call makes a new dialog and overwrites pDialog, so the last one is the dialog that
        // pushSongToSDK and cancelTaskDowload close.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.loading_song));
        // Not cancelable, so the user cannot close it while a song loads; the code closes it on
        // failure or on stop.
        pDialog.setCancelable(false);
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    private void pushSongToSDK(String pathData, String nameSong) {
        // A null or empty path (a failed download) only closes the progress dialog.
        if (pathData != null && !pathData.equals("")) {
            // lay file
            String mAudio = pathData + "/m";
            String mData = pathData + "/b";
            File fileAudio = new File(mAudio);
            File fileData = new File(mData);
            if (fileAudio.exists() && fileData.exists()) {
                // push file
                PushSong pushSong = new PushSong(getActivity(), fileAudio, fileData, nameSong, pDialog);
                pushSong.pushSongData();
            } else {
                // isAdded guards against touching the dialog after the fragment has left its
                // activity.
                if (isAdded() && pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                CommonActivity.showToast(getActivity(), getString(R.string.song_is_inavlid));
            }
        } else if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }


    @Override
    public void onTaskCompleted(String result, int type) {
        switch (type) {
            case 3:
                // A download cancelled in onStop still reports here, and this check stops a push
                // into a fragment that is no longer on screen.
                if (!downloadFileFromURL.isCancelled()) {
                    fileMetadataZip = result;
                    pushSongToSDK(result, nameSong);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("SongIndexFragment", "onActivityResult() requestCode : " + requestCode);
        // Only request code 8001 is handled, and only when result data is present.
        if (requestCode == 8001) {
            if (data != null) {
                String toastMessage = "";
                if (resultCode == getActivity().RESULT_OK) {
                    boolean isWithVideoRecording = data.getBooleanExtra("keyExtraIsWithVideoRecording", false);
                    String userMixFilePath = data.getStringExtra("keyExtraMixFilePath");
                    // The total score extra is scaled by 100 and truncated, so 0.873 becomes 87.
                    int score = (int)(data.getFloatExtra("keyExtraTotalScore", 0) * 100.0);
                    int totalTime = data.getIntExtra("keyExtraSongDurationSec", 0);
                    int totalRecodingTime = data.getIntExtra("keyExtraTotalRecordingDurationSec", 0);
                    int singableRecodingTime = data.getIntExtra("keyExtraSingableRecordingDurationSec", 0);
                    Log.d("SongIndexFragment", "goToSaveRecord() :score= " + score+", totalTime = "+ totalTime+", totalRecodingTime = "+ totalRecodingTime+ ", singableRecodingTime = "+ singableRecodingTime);
                    // Only the program whose id equals VTApp.programId applies its limits; if none
                    // matches, no dialog, save or toast follows.
                    int len = VTApp.listPrograms.size();
                    for (int i = 0; i < len; i++) {
                        if (VTApp.programId == VTApp.listPrograms.get(i).getId()) {
                            // The song duration extra is divided by 1000 with integer division
                            // before the comparison, so 95000 becomes 95.
                            if (totalTime / 1000 < VTApp.listPrograms.get(i).getMin_time()) {
                                final String text = getString(R.string.dia_try_sign_begin);
                                if (isAdded()) {
                                    dialogTrySing(text);
                                }
                            } else {
                                // Duration is checked before score, so a session failing both
                                // shows only the duration message.
                                if (score < VTApp.listPrograms.get(i).getMin_score()) {
                                    final String text = getString(R.string.dia_try_sign_end);
                                    if (isAdded()) {
                                        dialogTrySing(text);
                                    }
                                } else {
                                    // A pass opens the save screen, trims the storage folder, and
                                    // shows a completion toast.
                                    goToSaveRecord(score, isWithVideoRecording, userMixFilePath);
                                    deleteRecursive();
                                    toastMessage = "Singing completed";
                                }
                            }
                        }
                    }
                } else {
                    // On a non-OK result the extra result code picks the toast: 1 and 2 have
                    // messages, and any other code shows none.
                    int resultCodeInt = data.getIntExtra("keyExtraResultCode", -1);
                    switch (resultCodeInt) {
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
                    // One Toast is reused, so a new message replaces the text of the previous one
                    // instead of queuing another toast.
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT);
                    } else {
                        toast.setText(toastMessage);
                    }
                    toast.show();
                }
            }
        }

    }

    private void dialogTrySing(String text) {
        // Cannot be dismissed except through OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dia_try_sign_title));
        builder.setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * hàm xóa file lưu lại khi hát xong : bắt đầu xóa ngừoi c0 record thứ 10
     */
    private void deleteRecursive() {
        // With more than 10 entries in the folder, the entry at index 10 of listFiles is handled:
        // a plain file is deleted, while a folder has only its direct children deleted and stays
        // in place. For example, 12 entries means the 11th is processed, and 10 or fewer means
        // nothing is deleted.
        String pathSong = Environment.getExternalStorageDirectory() + "/Pepsi KaraIdol Song";
        File fileOrDirectory = new File(pathSong);
        if (fileOrDirectory.isDirectory()) {
            File[] file = fileOrDirectory.listFiles();
            if (file.length > 10) {
                File child = file[10];
                if (child.exists()) {
                    if (child.isDirectory()) {
                        for (File childF : child.listFiles()) {
                            try {
                                childF.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        child.delete();
                    }
                }
            }
        }

    }

    private void goToSaveRecord(float score, boolean isWithVideoRecording, String userMixFilePath) {
        // Reads back the song id that sing stored and saves the song name under a second key
        // before opening SettingActivity.
        String songId = CommonActivity.getString("SONG_ID_THU_AM");
        CommonActivity.putString("NAME_SONG_SAVE", nameSong);
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // The integer score arrives here widened to float, so it is sent as a float extra.
        intent.putExtra("SCORE", score);
        intent.putExtra("IS_VIDEO_RECORD", isWithVideoRecording);
        intent.putExtra("USER_MIX_FILE_PATH", userMixFilePath);
        intent.putExtra("tokenSong ",songId);
        startActivity(intent);
    }


}
