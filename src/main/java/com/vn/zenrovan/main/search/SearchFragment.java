/*
 * Runs a search screen with two modes, accounts and songs, sending the typed text to a remote
 * endpoint one page at a time and showing the results in one list. Each non-empty text change
 * resets the page to 1, clears both result lists, cancels pending requests tagged "SearchFragment"
 * and asks for page 1. The scroll listener asks for later pages while the last page came back
 * full. Tapping an account opens a playback activity. Tapping a song shows a progress dialog, uses
 * the song's folder on external storage or downloads it, then passes its two files to PushSong.
 */
package com.vn.zenrovan.main.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.adapter.SearchAccountAdapter;
import com.vn.zenrovan.adapter.SearchSongAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.DownloadFileFromURL;
import com.vn.zenrovan.common.callback.OnTaskCompleted;
import com.vn.zenrovan.eventbus.ShowHideTabBottom;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.main.song.PushSong;
import com.vn.zenrovan.model.FollowObj;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.model.ResultResponseSearchRecord;
import com.vn.zenrovan.model.SongObj;
import com.vn.zenrovan.model.SongResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchFragment extends Fragment implements
        View.OnClickListener, OnTaskCompleted {

    private EditText mEdtSearch;
    private TextView txtSong, txtUser;
    private ListView mLvSearch;
    ProgressBar mProgressBarLoading;

    // 1 = search accounts, 2 = search songs
    private int typeSearch = 2;
    /**
     * Last non-empty query; the scroll listener reuses it to ask for later pages of the same
     * search.
     */
    private CharSequence txtSearch = "";

    /**
     * One-based page number, reset to 1 by a new query or a mode switch and raised only by the
     * scroll listener.
     */
    private int currentPage = 1;
    /**
     * Means another page may exist. A parse sets it to true only when a page brings back 25 items.
     * The scroll listener clears it before each request, so one scroll fires one request.
     */
    private boolean  isLoading;
    /**
     * Account results from every page, appended in place; the account adapter holds this same
     * list, so notifyDataSetChanged shows appended rows.
     */
    private List<Recorder> searchAccount =  new ArrayList<>();
    SearchAccountAdapter searchAccountAdapter;

    /**
     * Song results from every page, kept the same way as the account list.
     */
    List<SongObj> mListSongs = new ArrayList<>();

    SearchSongAdapter searchSongAdapter;
    private DownloadFileFromURL downloadFileFromURL;
    private String fileMetadataZip;
    private String songName;

    /**
     * Download target folder, created in initView if absent.
     */
    private File workDir;
    private ProgressDialog pDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Hides the bottom tab bar while this screen is showing; onDestroyView posts the opposite
        // event.
        EventBus.getDefault().post(new ShowHideTabBottom(false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Asks any running audio to stop before the screen is built.
        EventBus.getDefault().post(new StopPlayAudio(true));
        View view = inflater.inflate(R.layout.fragment_search, container,
                false);

        initView(view);
        immplementAnalytics();

        return view;
    }

    /**
     * Any failure while getting or using the tracker is caught and printed, so analytics can't
     * stop view creation.
     */
    private void immplementAnalytics(){
        try {
            // Get tracker.
            Tracker t = ((VTApp)getActivity().getApplication()).getTracker(
                    VTApp.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("Search");

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        mProgressBarLoading = (ProgressBar) view.findViewById(R.id.progress_loading);
        mProgressBarLoading.setVisibility(View.GONE);

        mLvSearch = (ListView) view.findViewById(R.id.lv_search);
        // The listener holds this fragment only through a weak reference.
        mLvSearch.setOnScrollListener(new ListRecordOnScrollListener(this));
        mLvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the list of the current mode; this holds because setAdapterList
                // binds the adapter that matches typeSearch.
                if(typeSearch == 1){
                    startPlayVideo(searchAccount.get(position));
                } else if(typeSearch == 2){
                    // Kept in a field because the download callback needs the name later, after
                    // this click handler has returned.
                    songName = mListSongs.get(position).getSongName();
                    sing(mListSongs.get(position).getId(), mListSongs.get(position).getMetadata());
                }
            }
        });

        List<FollowObj> followObjList =  new ArrayList<>();
        for(int i=0; i< 100; i++) {
            int statusFollow = 0;
            if(i % 2 == 0) statusFollow = 1;
            FollowObj followObj = new FollowObj(""+i, "url", "Bong Toi", "" + statusFollow);
            followObjList.add(followObj);
        }

        mEdtSearch = (EditText) view.findViewById(R.id.edt_search);
        addTextChange();
        txtSong = (TextView) view.findViewById(R.id.txt_song);
        txtUser = (TextView) view.findViewById(R.id.txt_user);
        TextView txtHuy = (TextView) view.findViewById(R.id.txt_huy);
        txtHuy.setOnClickListener(this);
        txtSong.setOnClickListener(this);
        txtUser.setOnClickListener(this);

        // Song folders are kept here and looked up by sing.
        String path = Environment.getExternalStorageDirectory() + "/Pepsi KaraIdol Song";
        workDir = new File(path);
        if (!workDir.exists())
            workDir.mkdirs();
    }

    /**
     * Needs a network connection; otherwise it only shows a toast. The song id and name are stored
     * through CommonActivity before any loading starts.
     */
    private void sing(int songId, String urlMetaData) {
        if (CommonActivity.isNetworkConnected(getActivity())) {

            CommonActivity.putString("SONG_ID_THU_AM", String.valueOf(songId));
            CommonActivity.putString("ZENROVAN_IDOL_NAME_SONG_SAVE", songName);

            showProgressDialog();

            // Each song has a folder named by its id, so song 42 maps to ".../42". The folder
            // alone decides whether to skip the download; pushSongToSDK checks the files inside
            // later.
            String filedataZip = Environment.getExternalStorageDirectory()
                    + "/Pepsi KaraIdol Song/" + songId;

            File file = new File(filedataZip);
            if (file.exists()) {
                pushSongToSDK(filedataZip, songName);
            } else {
                // Type 3 tags this download, and onTaskCompleted matches on it.
                downloadFileFromURL = new DownloadFileFromURL(getActivity(),
                        this, urlMetaData, 3, workDir, String.valueOf(songId));
                downloadFileFromURL.execute();
            }
        } else {
            CommonActivity.showToast(getActivity(),getString(R.string.no_network));
        }
    }

    /**
     * Makes a new dialog on each call and sets it non-cancelable, so the user can't dismiss it
     * while the song loads; pushSongToSDK relies on pDialog being set here.
     */
    private void showProgressDialog() {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getActivity().getString(R.string.loading_song));
        pDialog.setCancelable(false);
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void startPlayVideo(Recorder recordObj){
        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
        intent.putExtra("ZENROVAN_IDOL_RecordObject", recordObj);
        startActivity(intent);
    }

    @Override
    public void onTaskCompleted(String pathData, int type) {
        switch (type) {
            case 3:
                if (!downloadFileFromURL.isCancelled()) {
                    fileMetadataZip = pathData;
                    pushSongToSDK(pathData, songName);
                }
                break;

            default:
                break;
        }
    }

    private void pushSongToSDK(String pathData, String nameSong) {
        // A null or empty path means no usable folder came back, so only the dialog is closed.
        if (pathData == null || pathData.equals("")) {
            pDialog.dismiss();
            return;
        }
        // The folder must hold a file "m", passed as audio, and a file "b", passed as data. If
        // either is absent the song counts as invalid. PushSong also receives the open dialog.
        String mAudio = pathData + "/m";
        String mData = pathData + "/b";
        File fileAudio = new File(mAudio);
        File fileData = new File(mData);
        if (fileAudio.exists() && fileData.exists()) {
            PushSong pushSong = new PushSong(getActivity(), fileAudio, fileData, nameSong, pDialog);
            pushSong.pushSongData();
        } else {
            pDialog.dismiss();
            CommonActivity.showToast(getActivity(),getString(R.string.song_is_inavlid));
        }
    }

    private void addTextChange() {
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text starts no search, so deleting all the text leaves the last results in
                // place. It also keeps the setText("") in onClick from sending a request.
                if(s.toString().equals("")) return;

                txtSearch = s;
                currentPage = 1;
                clearListSearch(typeSearch);
                // Pending requests for older text are cancelled so their responses can't append to
                // the freshly cleared list.
                VTApp.mRequestQueue.cancelAll("SearchFragment");

                searchSong(typeSearch, txtSearch, 1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The mode is a final parameter so the response listener parses by the mode the request was
     * sent with, even if the user switches modes meanwhile.
     */
    private void searchSong(final int typeSearch, CharSequence s, int page) {
        String url = "";
        Map<String, String> postParam = new HashMap<>();

        if(typeSearch == 1){
            url = "https://api.songapp.example/congdong/searchAccount";
            postParam.put("token", VTApp.gToken);
        }else if(typeSearch == 2){
            url = "http://api.songapp.example/congdong/searchSong";
            postParam.put("appid", "YOUR_APP_ID");
        }

        // The spinner is shown only for a first page; later pages load without it.
        if(page == 1)
            mProgressBarLoading.setVisibility(View.VISIBLE);

        // Page size 25 must match the threshold of 25 in both parse methods, which uses a full
        // page to mean more may follow.
        postParam.put("v_search", s+"");
        postParam.put("page", String.valueOf(page));
        postParam.put("size", String.valueOf(25));


        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST, url, postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("SearchFragment", "typeSearch = "+typeSearch+" *** || *** response search = "+response);

                        // Only a status of 200 leads to parsing; the spinner is hidden in every
                        // case.
                        if (CommonActivity.parseInt(response, "status") == 200) {
                            if (response != null ) {
                                if(typeSearch == 1){
                                 parseSearchAccount(response);

                                }else if(typeSearch == 2){
                                    parseSearchSong(response);
                                }
                            }

                        }
                        mProgressBarLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the list is left as is. isLoading stays false if the scroll listener
                // cleared it, so no further pages load until a new query.
                mProgressBarLoading.setVisibility(View.GONE);
            }
        });

        jsObjRequest.setTag("SearchFragment");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Gson maps the whole response to SongResult. For example, 25 songs back set isLoading to
     * true, while 10 or none set it to false.
     */
    private void parseSearchSong(JSONObject response) {
        Gson gson = new GsonBuilder().create();

        SongResult songResult = gson.fromJson(response.toString(), SongResult.class);

        List<SongObj> songObjs = songResult.getResult();

        if(songObjs == null || songObjs.size() < 25)
            isLoading = false;
        else
            isLoading = true;

        if (songObjs != null && songObjs.size() > 0) {
            // addList appends to mListSongs in place and returns the same list.
            mListSongs = addList(songObjs);
        }

        // Later pages only refresh the bound adapter. Page 1, or a missing adapter, builds a new
        // one through setAdapterList.
        if(currentPage > 1 && searchSongAdapter != null)
            searchSongAdapter.notifyDataSetChanged();
        else
            setAdapterList(mListSongs.size());
    }

    private List<SongObj> addList(List<SongObj> songObjs) {
        int len = songObjs.size();
        for (int i=0; i < len; i++){
            mListSongs.add(songObjs.get(i));
        }

        return mListSongs;
    }

    /**
     * A parse failure is logged and leaves recorders null, so the list stays as it was. If the
     * failure happens before the size check, isLoading keeps its earlier value.
     */
    private void parseSearchAccount(JSONObject response) {
        List<Recorder> recorders = null;

        Gson gson = new GsonBuilder().create();
        try{
        ResultResponseSearchRecord resultResponse = gson.fromJson(response.toString(), ResultResponseSearchRecord.class);
        recorders = resultResponse.getRecorders();

        if(recorders.size() < 25)
            isLoading = false;
        else
            isLoading = true;

        }catch (Exception e){
            Log.d("SearchFragment", "Exception : "+e.toString());
        }

        if (recorders != null && recorders.size() > 0) {
            searchAccount = addRecords(recorders);
        }

        // Same rule as for songs: refresh on later pages, bind a new adapter on page 1.
        if(currentPage > 1 && searchAccountAdapter != null)
            searchAccountAdapter.notifyDataSetChanged();
        else
            setAdapterList(searchAccount.size());
    }

    /**
     * With size 0 no adapter is set, so the list keeps the adapter already bound, whose data
     * clearListSearch has emptied.
     */
    private void setAdapterList(int size) {
        if(size > 0) {
            if (typeSearch == 1) {
                searchAccountAdapter = new SearchAccountAdapter(getActivity(), searchAccount);
                mLvSearch.setAdapter(searchAccountAdapter);
            } else if (typeSearch == 2) {
                searchSongAdapter = new SearchSongAdapter(getActivity(), mListSongs);
                mLvSearch.setAdapter(searchSongAdapter);
            }
        }
    }

    /**
     * Appends to searchAccount in place and returns the same list, so the bound adapter sees the
     * new rows.
     */
    private List<Recorder> addRecords(List<Recorder> recorders) {
        int len = recorders.size();
        for (int i=0; i < len; i++){
            searchAccount.add(recorders.get(i));
        }

        return searchAccount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels tagged requests and the download so their callbacks don't run against this
        // fragment after it is destroyed.
        VTApp.mRequestQueue.cancelAll("SearchFragment");
        if (downloadFileFromURL != null)
            downloadFileFromURL.cancel(true);
    }

    @Override
    public void onClick(View v) {
        // Both mode tabs reset page, query, text box and lists. The red color marks the active
        // tab.
        switch (v.getId()) {
            case R.id.txt_huy:
                back();
                break;

            case R.id.txt_song:
                currentPage = 1;
                typeSearch = 2;
                txtSearch =  "";
                mEdtSearch.setText("");
                clearListSearch(typeSearch);

                txtSong.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                txtUser.setTextColor(ContextCompat.getColor(getContext(),  R.color.grey_fed36c));

                break;

            case R.id.txt_user:
                currentPage = 1;
                typeSearch = 1;
                txtSearch =  "";
                mEdtSearch.setText("");
                clearListSearch(typeSearch);

                txtUser.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                txtSong.setTextColor(ContextCompat.getColor(getContext(),  R.color.grey_fed36c));
                break;
        }
    }

    /**
     * Clears both lists whatever the argument, and refreshes any adapter already made so the view
     * shows no stale rows.
     */
    private void clearListSearch(int typeSearch) {

        searchAccount.clear();
        if(searchAccountAdapter != null)
            searchAccountAdapter.notifyDataSetChanged();

        mListSongs.clear();
        if(searchSongAdapter != null)
            searchSongAdapter.notifyDataSetChanged();
    }

    private void back() {getActivity().onBackPressed();}

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops.
        CommonActivity.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().post(new ShowHideTabBottom(true));
    }

    /**
     * Static nested class with a weak reference, so the ListView's listener doesn't keep the
     * fragment alive.
     */
    private static class ListRecordOnScrollListener implements AbsListView.OnScrollListener {

        WeakReference<SearchFragment> weakRef = null;

        public ListRecordOnScrollListener(SearchFragment fragment) {
            weakRef = new WeakReference<>(fragment);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            SearchFragment fragment = weakRef.get();
            if (fragment != null) {
                // Fires near the end of the list. For example, with 25 items, first visible 18 and
                // 7 visible, 18 + 7 >= 25 asks for page 2. firstVisibleItem > 0 keeps the first
                // layout pass from firing.
                if(fragment.isLoading && visibleItemCount > 0 && firstVisibleItem>0 && (firstVisibleItem + visibleItemCount) >= totalItemCount){
                    fragment.currentPage++;
                    fragment.isLoading = false;
                    fragment.searchSong(fragment.typeSearch, fragment.txtSearch, fragment.currentPage);
                }
            }
        }
    }
}
