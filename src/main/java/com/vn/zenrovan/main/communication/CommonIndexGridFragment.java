/*
 * Shows one tab's recordings in a grid below an empty header row, loading pages from the server
 * for the filter id in its arguments. Replies are parsed with Gson into RecordResult and appended
 * to recordObjs, the list the RecordGridAdapter reads. Grid scrolls go with the tab position to
 * the scroll holder, and adjustScroll aligns the grid with it in return. A tap either opens
 * PlayRecordActivity or stores the record in DataHelper and asks the hosting MainActivity to play
 * it.
 */
package com.vn.zenrovan.main.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.adapter.RecordGridAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.PlayVideo;
import com.vn.zenrovan.model.RecordResult;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.scroll.ScrollTabHolderFragment;
import com.vn.zenrovan.untilview.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonIndexGridFragment extends ScrollTabHolderFragment implements
        AbsListView.OnScrollListener, ClickPlaySong, PlayVideo {
    private static final String TAG_REQUEST_TAB = "CommonIndexFragment";
    // Request tag of this fragment, used to cancel its own requests
    private String requestTag = TAG_REQUEST_TAB;
    // The latest page request; asked for again on start if stopping cancelled it
    private Request<JSONObject> mRequest;

    private List<Recorder> recordObjs;
    private RecordGridAdapter songListAdapter;
    private ProgressBar mProgressBar;
    private GridViewWithHeaderAndFooter mGridView;
    private TextView mTvNodata;

    private int currentPage = 1;

    /**
     * mPosition is the tab index and mFilterId the server filter for this tab; onCreateView reads
     * both from the arguments.
     */
    private int mPosition, mFilterId;
    private boolean isLoading;
    DataHelper dataHelper = VTApp.getDataHelper();
    MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        mFilterId = getArguments().getInt("FILTER_ID");
        View view = inflater.inflate(R.layout.fragment_common_index, container, false);
        mGridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.record_grid);
        // View to show Nodata
        mTvNodata = (TextView) view.findViewById(R.id.tv_nodata);
        mProgressBar = (ProgressBar) view.findViewById(R.id.loading_progress);

        View placeHolderView = inflater.inflate(R.layout.header_common_empty, null);
        // The placeholder header takes grid position 0, so the first record sits at position 1,
        // which adjustScroll relies on.
        mGridView.addHeaderView(placeHolderView);
        setAdapterGrid();

        if (CommonActivity.isNetworkConnected(getActivity())) {
            loadData(mFilterId, currentPage);
            mTvNodata.setVisibility(View.GONE);
        } else {
            // When offline nothing is requested, so mRequest stays null and onStart will not retry
            // the load either.
            mTvNodata.setText(getActivity().getString(R.string.nodata));
            mTvNodata.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void loadData(int mFilterId, final int page) {
        // Page 1 hides the grid behind the spinner, while later pages keep the grid visible and
        // only make sure the spinner is hidden.
        if (page == 1) {
            showLoading();
        } else
            mProgressBar.setVisibility(View.GONE);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("filterId", String.valueOf(mFilterId));
        postParam.put("appid", "YOUR_APP_ID");
        postParam.put("token", VTApp.gToken);
        postParam.put("page", String.valueOf(page));
        // The page size 25 must match the count that parseListRecord compares the result against.
        postParam.put("size", String.valueOf(25));

        // The tag carries the filter id, so onStop cancels only this tab's requests and not those
        // of other tabs sharing the base tag.
        requestTag = TAG_REQUEST_TAB + String.valueOf(mFilterId);

        CustomRequest jsObjRequest = new CustomRequest(
                CustomRequest.Method.POST,
                "https://api.songapp.example/congdong/getListRecorders",
                postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideLoading();

                        if (CommonActivity.parseInt(response, "status") == 200) {

                            parseListRecord(response, page);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CommonIndexFragment", "VolleyError = " + error.toString());
                hideLoading();
            }
        });

        jsObjRequest.setTag(requestTag);
        mRequest = VTApp.mRequestQueue.add(jsObjRequest);
    }

    private void parseListRecord(JSONObject response, int page) {
        Gson gson = new GsonBuilder().create();
        RecordResult recordResult = gson.fromJson(response.toString(),
                RecordResult.class);

        List<Recorder> recorders = recordResult.getResult();

        // isLoading ends true when a full page of 25 or no list came back, and false for a shorter
        // page; for example, 10 results give false.
        if (recorders != null
                && recorders.size() < 25)
            isLoading = false;
        else
            isLoading = true;
        // On page 1 the list is emptied only when isLoading is true. A short first page of 10 is
        // appended without clearing, and a null result on page 1 empties the list and adds
        // nothing.
        if (page == 1 && isLoading && recordObjs != null)
            recordObjs.clear();

        if (recorders != null && recorders.size() > 0) {
            recordObjs = addList(recorders, page);
            songListAdapter.notifyDataSetChanged();
        }
    }

    private List<Recorder> addList(List<Recorder> songObjs, int page) {
        int len = songObjs.size();
        for (int i = 0; i < len; i++) {
            Recorder recorder = songObjs.get(i);
            // Only the first record of page 1 is flagged, and every other record is reset to
            // false.
            if (page == 1 && i == 0)
                recorder.setIsFirstItem(true);
            else
                recorder.setIsFirstItem(false);

            recordObjs.add(recorder);
        }

        return recordObjs;
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mGridView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
    }

    private void setAdapterGrid() {
        recordObjs = new ArrayList<>();
        // Adapter Grid View
        songListAdapter = new RecordGridAdapter(getActivity(), recordObjs, this, this);
        mGridView.setAdapter(songListAdapter);
        mGridView.setOnScrollListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when the last request exists and was cancelled, as onStop does. A request
        // that finished or failed is not sent again.
        if (mRequest != null && mRequest.isCanceled())
            loadData(mFilterId, currentPage);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley delivers neither a reply nor an error for a cancelled request, so onStart's
        // reload is what fills the grid afterwards.
        VTApp.mRequestQueue.cancelAll(requestTag);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // When the shared header is fully collapsed (0) and the grid is already past the
        // placeholder row, the grid's position is left as it is.
        if (scrollHeight == 0 && mGridView.getFirstVisiblePosition() >= 1) {
            return;
        }

        // setSelectionFromTop exists on GridView only from Lollipop, so older versions jump to the
        // first record without the offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mGridView.setSelectionFromTop(1, scrollHeight);
        } else {
            mGridView.setSelection(1);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.d("CommonIndexFragment", "******** mPosition ****** = "
                + mPosition);
        if (mScrollTabHolder != null) {
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount, mPosition);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing
    }

    @Override
    public void playVideo(int mPosition) {
        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
        intent.putExtra("ZENROVAN_IDOL_RecordObject", recordObjs.get(mPosition));
        startActivity(intent);
    }

    @Override
    public void clickPlaySong(int pos) {
        Recorder recordObj = dataHelper.getRecordObj();
        if (recordObj != null) {
            // A tap on the record already stored in DataHelper does nothing, while a different
            // record replaces it.
            if (recordObjs.get(pos).getId() != recordObj.getId()) {
                dataHelper.setRecordObj(null);
                playSong(pos);
            }
        } else {
            playSong(pos);
        }
    }

    private void playSong(int pos) {
        // The record is stored and flagged as playing before MainActivity is told, along with its
        // grid index.
        dataHelper.setRecordObj(recordObjs.get(pos));
        dataHelper.getRecordObj().setPlayRecord(true);
        mainActivity.playRecord(recordObjs.get(pos), pos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MainActivity, and playSong depends on
        // this field being set.
        mainActivity = (MainActivity) context;
    }
}
