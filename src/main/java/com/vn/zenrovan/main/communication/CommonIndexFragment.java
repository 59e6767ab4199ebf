/*
 * Shows one filtered tab of community recordings as a paged list, fetching 25 at a time from the
 * server with Volley, parsing them with Gson and appending each page to the list the adapter
 * holds. Scrolling to the bottom asks for the next page. Cancelling requests in onPause and
 * onStop, then asking again in onResume, keeps a page from being lost when the screen is left. A
 * tapped row goes through the shared DataHelper to MainActivity for audio, or opens
 * PlayRecordActivity for video. Like events arriving over EventBus between onResume and onStop
 * update counts in place.
 */
package com.vn.zenrovan.main.communication;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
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
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.adapter.RecordListAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.eventbus.NotiLikeRecord;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.PlayVideo;
import com.vn.zenrovan.model.RecordResult;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.scroll.ScrollTabHolderFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommonIndexFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener, ClickPlaySong, PlayVideo {
    private static final String TAG_REQUEST_TAB = "CommonIndexFragment";
    // Request tag of this tab, used to cancel its own requests
    private String requestTag = TAG_REQUEST_TAB;
    // The latest page request; asked for again on resume if leaving the screen cancelled it
    private Request<JSONObject> mRequest;
    /**
     * mPosition is this tab's index in the pager and is passed on with scroll events; mFilterId is
     * the server filter sent with every page request.
     */
    private int mPosition, mFilterId;
    /**
     * The root view is kept across onCreateView calls, so the list and its loaded rows survive
     * when the view is recreated.
     */
    private View v;
    private ListView mListView;
    private TextView mTvNodata;
    private RecordListAdapter songListAdapter;
    private List<Recorder> recordObjs;
    private ProgressBar mProgressBar;
    /**
     * True when the last page came back full (25 rows) and no page request is in flight, so a
     * scroll to the bottom may fetch the next page.
     */
    private boolean isLoading;
    /**
     * Page number of the latest request, starting at 1; only onScroll increases it.
     */
    private int currentPage = 1;
    MainActivity mainActivity;
    /**
     * Shared holder whose record field marks the recording picked for audio; clickPlaySong,
     * playSong and playVideo read and write it.
     */
    DataHelper dataHelper = VTApp.getDataHelper();

    /**
     * Arguments go into a Bundle under "position" and "FILTER_ID", and onCreateView reads them
     * back from there.
     */
    public static Fragment newInstance(int position, int filterId) {
        Log.d("CommonIndexFragment", "******** position ****** = " + position);
        CommonIndexFragment f = new CommonIndexFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putInt("FILTER_ID", filterId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPosition = getArguments().getInt("position");
        mFilterId = getArguments().getInt("FILTER_ID");

        // Only the first call inflates the view and starts loading; later calls return the kept
        // view with its rows.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_common_inbox, container, false);

            mListView = (ListView) v.findViewById(R.id.lv_songs);
            mTvNodata = (TextView) v.findViewById(R.id.tv_no_data);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);

            // The inflated header is an empty spacer at list index 0, so data rows start at list
            // position 1, which adjustScroll relies on.
            View placeHolderView = inflater.inflate(R.layout.header_tab, null);
            if (ViewPagerStyleActivity.isSony) {
                placeHolderView.setPadding(0, 400, 0, 0);
            }
            mListView.addHeaderView(placeHolderView);
            setAdapterGrid();

            // With no connection, nothing is requested and the no-internet text is shown;
            // currentPage stays at 1.
            if (CommonActivity.isNetworkConnected(getActivity())) {
                loadData(mFilterId, currentPage);
                mTvNodata.setVisibility(View.GONE);
            } else {
                mTvNodata.setText(getActivity().getString(R.string.there_is_no_internet_connection));
                mTvNodata.setVisibility(View.VISIBLE);
            }
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned for the new one.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    /**
     * Page 1 hides the list behind the progress bar; later pages leave the list visible, so
     * appended rows appear below the current scroll position.
     */
    private void loadData(int mFilterId, final int page) {
        if (page == 1) {
            showLoading();
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("filterId", String.valueOf(mFilterId));
        postParam.put("appid", "APP_ID_PLACEHOLDER");
        postParam.put("token", VTApp.gToken);
        postParam.put("page", String.valueOf(page));
        postParam.put("size", String.valueOf(25));
        // The tag includes the filter id (filter 7 gives "CommonIndexFragment7"), so cancelling by
        // this tag leaves requests with other tags alone.
        requestTag = TAG_REQUEST_TAB + String.valueOf(mFilterId);

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.songapp.example/congdong/getListRecorders", postParam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Loading is hidden for any response, but rows are added only when the
                        // body's status field is 200.
                        hideLoading();
                        Log.e("CommonIndexFragment", "response = " + response);
                        int status = CommonActivity.parseInt(response, "status");
                        if (status == 200) {
                            parseListRecord(response, page);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("CommonIndexFragment", "VolleyError = " + error.toString());
                hideLoading();
            }
        }
        );

        jsObjRequest.setTag(requestTag);
        // The queued request is kept so onResume can tell whether it was cancelled.
        mRequest = VTApp.mRequestQueue.add(jsObjRequest);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Volley delivers no callback for cancelled requests, so results do not arrive after
        // leaving the screen; onResume asks for the cancelled page again.
        VTApp.mRequestQueue.cancelAll(requestTag);
    }

    /**
     * Uses the page size of 25 to decide whether more pages exist: a full page sets isLoading, so
     * the next scroll to the bottom asks for the following page, while a short page stops paging.
     * For example, 25 rows keeps paging on and 12 rows turns it off.
     */
    private void parseListRecord(JSONObject response, int page) {
        Gson gson = new GsonBuilder().create();
        RecordResult recordResult = gson.fromJson(response.toString(), RecordResult.class);
        List<Recorder> recorders = recordResult.getResult();

        if (recorders != null && recorders.size() < 25) {
            isLoading = false;
        } else {
            isLoading = true;
        }

        // A full first page clears the rows already shown before the new ones are appended.
        if (page == 1 && isLoading) {
            if (recordObjs != null) {
                recordObjs.clear();
            }
        }

        // An empty or missing result leaves the list unchanged.
        if (recorders != null && recorders.size() > 0) {
            recordObjs = addList(recorders, page);
            songListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to recordObjs, the same list the adapter was given, and returns it, so the adapter
     * shows the new rows after notifyDataSetChanged. Only the first row of page 1 gets the
     * first-item flag, and every other row has it cleared.
     */
    private List<Recorder> addList(List<Recorder> songObjs, int page) {
        Recorder recorder;
        int len = songObjs.size();
        for (int i = 0; i < len; ++i) {
            recorder = songObjs.get(i);
            if (page == 1 && i == 0) {
                recorder.setIsFirstItem(true);
            } else {
                recorder.setIsFirstItem(false);
            }
            recordObjs.add(recorder);
        }

        return recordObjs;
    }

    private void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * This must run before any page arrives, because addList appends to the list created here.
     */
    private void setAdapterGrid() {
        recordObjs = new ArrayList<>();
        songListAdapter = new RecordListAdapter(getActivity(), recordObjs, this, this);
        mListView.setAdapter(songListAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered checks keep register and unregister balanced across repeated onResume
        // and onStop calls.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A request cancelled by onPause or onStop is sent again with the same page number, for
        // example page 3 if scrolling had reached it.
        if (mRequest != null && mRequest.isCanceled()) {
            loadData(mFilterId, currentPage);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once this fragment is unregistered, like events posted while it is stopped are not
        // applied to this list.
        VTApp.mRequestQueue.cancelAll(requestTag);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Applies a like or unlike from elsewhere to the row at the event's position, but only if that
     * position is in range and the row there has the same id, so an event about a row in another
     * list is ignored. For example, totalLike 10 with like 1 becomes 11 and the row is marked
     * liked; any other like value unmarks the row and gives 9.
     */
    public void onEvent(NotiLikeRecord notiLikeRecord) {
        if (notiLikeRecord != null) {
            int position = notiLikeRecord.getPosition();
            if (position < recordObjs.size() && notiLikeRecord.getRecorder() != null && recordObjs.get(position).getId().equals(notiLikeRecord.getRecorder().getId())) {
                if (notiLikeRecord.getLike() == 1) {
                    recordObjs.get(position).setTotalLike(recordObjs.get(position).getTotalLike() + 1);
                    recordObjs.get(position).setLike(1);
                } else {
                    recordObjs.get(position).setLike(0);
                    recordObjs.get(position).setTotalLike(recordObjs.get(position).getTotalLike() - 1);
                }
                songListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // When scrollHeight is 0 and the spacer has already scrolled off (first visible position 1
        // or more), the list is left where it is.
        if (scrollHeight == 0 && mListView.getFirstVisiblePosition() >= 1) {
            return;

        }
        // Both branches place list position 1, the first row after the spacer, scrollHeight pixels
        // below the top of the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListView.setSelectionFromTop(1, scrollHeight);
        } else {
            mListView.setSelectionFromTop(1, scrollHeight);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll positions are forwarded tagged with this tab's index, mPosition.
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
        // Fires when the last row is visible; isLoading is cleared before the request so further
        // scroll callbacks do not ask for the same page again, and parseListRecord sets it again
        // only if the new page is full.
        if (isLoading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            isLoading = false;
            loadData(mFilterId, ++currentPage);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void playVideo(int position) {
        // stop play audio
        EventBus.getDefault().post(new StopPlayAudio(true));
        // After StopPlayAudio is posted to its subscribers, the shared record is cleared so a
        // later tap on any row starts audio again.
        dataHelper.setRecordObj(null);

        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
        // The whole Recorder and its list position go to PlayRecordActivity under these keys.
        intent.putExtra("ZENROVAN_IDOL_RecordObject", recordObjs.get(position));
        intent.putExtra("KEY_POSITION", position);
        startActivity(intent);
    }

    @Override
    public void clickPlaySong(int pos) {

        // The shared record is the one last started here: tapping a row with the same id does
        // nothing, while tapping another row clears it and starts the new row.
        Recorder recordObj = dataHelper.getRecordObj();
        if (recordObj != null) {
            if (recordObjs.get(pos).getId() != recordObj.getId()) {
                dataHelper.setRecordObj(null);
                playSong(pos);
            }
        } else {
            playSong(pos);
        }
    }

    /**
     * Stores the row as the shared record, marks it as playing, then hands it and its position to
     * MainActivity.
     */
    private void playSong(int pos) {
        dataHelper.setRecordObj(recordObjs.get(pos));
        dataHelper.getRecordObj().setPlayRecord(true);
        mainActivity.playRecord(recordObjs.get(pos), pos);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be attached to a MainActivity; any other host makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) context;
    }
}
