/*
 * Shows the signed-in user's profile screen: account counters from one POST request, and a
 * swipeable list of the user's own recordings fetched in pages of 30. onCreateView builds the
 * views and, when online, requests the account and page 1. Each response appends into recordObjs,
 * the same list object the SwipeAdapter holds, so notifyDataSetChanged is enough to redraw it.
 * Scrolling to the end requests the next page while isLoading is true. Swipe menu actions call the
 * server and patch recordObjs in place, while play state is shared through the app's DataHelper
 * current record and EventBus events.
 */
package com.vn.zenrovan.main.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.FollowActivity;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.activity.SettingActivity;
import com.vn.zenrovan.adapter.SwipeAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.StringUtils;
import com.vn.zenrovan.common.callback.ClickPlaySong;
import com.vn.zenrovan.eventbus.NotiLikeRecord;
import com.vn.zenrovan.eventbus.SelectionShowHideTabEvent;
import com.vn.zenrovan.eventbus.SelectionUpdateListViewEvent;
import com.vn.zenrovan.eventbus.ShowHideTabBottom;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.helper.DataHelper;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.search.SearchFragment;
import com.vn.zenrovan.model.AccountInfo;
import com.vn.zenrovan.model.AccountInfoResult;
import com.vn.zenrovan.model.RecordResult;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.untilview.ReplaceFragment;
import com.vn.zenrovan.untilview.RoundedImageView;
import com.vn.zenrovan.untilview.SunIvyShareDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passed to its own SwipeAdapter as the ClickPlaySong callback, so a play tap on a row arrives in
 * clickPlaySong with that row's index.
 */
public class UserFragment extends Fragment implements
        OnClickListener, ClickPlaySong {

    /**
     * Set true by clickPlaySong; the item tap handler then clears the play flag on row mPosition,
     * and deleting that row sets it back to false.
     */
    private boolean isClickPlay;
    /**
     * Row index last passed to clickPlaySong or last tapped in the swipe menu; actionRecord shifts
     * it up by one when a row above it is removed.
     */
    private int mPosition;

    private SwipeMenuListView mLvRecord;

    private ProgressBar pbLoading;
    private LinearLayout lnPlayAudio;

    private TextView tvNickNam, tvPoint, txtUserName,
            tvNumberFollow, tvNumberFollowing, tvNumberRecord;

    RoundedImageView imAvatar;
    /**
     * True when another page may exist, meaning the last page came back full with 30 rows;
     * onScroll clears it before asking for the next page, so repeated scroll callbacks during one
     * request fire only once.
     */
    private boolean isLoading;
    /**
     * One-based page number sent as "page"; incremented by onScroll for each further page.
     */
    private int mNumberPage = 1;

    private TextView mTvNodata;

    int mTypeFollow;

    private LinearLayout lnFristRecord;
    private Button btSing;

    private SwipeMenuCreator swipeMenuCreator;

    private SwipeAdapter mSwipeAdapter;
    DataHelper dataHelper = VTApp.getDataHelper();

    MainActivity mainActivity;
    /**
     * Index of the row whose play flag was last turned on, or -1 for none; callers check for -1
     * before touching recordObjs with it.
     */
    int mPositionChangeIcon = -1;
    private boolean mIsReload;

    /**
     * Created in setAdapterList and handed to the adapter, so it must be changed in place and
     * never replaced, or the list would stop redrawing.
     */
    private List<Recorder> recordObjs;

    /**
     * initView must run before the requests, because their callbacks write into views and into
     * recordObjs, which it creates. The page counter is reset to 1 so a rebuilt view starts from
     * the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        initView(view);
        immplementAnalytics();
        if (CommonActivity.isNetworkConnected(getActivity())) {
            mTvNodata.setVisibility(View.GONE);
            getInfoUser();
            mNumberPage = 1;
            getListRecoer(mNumberPage, false);
        } else {
            networkUnvailable();
        }
        menuCreator();
        return view;
    }

    /**
     * Any exception from the tracker is caught and printed, so the screen still opens if analytics
     * fails.
     */
    private void immplementAnalytics() {
        try {
            Tracker t = ((VTApp) getActivity().getApplication()).getTracker(VTApp.TrackerName.APP_TRACKER);
            t.setScreenName("User");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token and account id; only a status of 200 is parsed, and errors are only logged.
     * The "UserFragment" tag lets onDestroyView cancel it.
     */
    private void getInfoUser() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", VTApp.gToken);
        postParam.put("accountId", VTApp.gAccountId);
        Log.d("UserFragment", "VTApp.gAccountId : " + VTApp.gAccountId);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.karaoke.example/Loading/getAccount", postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int status = CommonActivity.parseInt(response, "status");
                        if (status == 200) {
                            parseRes(response);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("UserFragment", "arg0 : " + arg0);
            }
        });
        jsObjRequest.setTag("UserFragment");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Parses the whole response into AccountInfoResult; when the result is null, the counters keep
     * their old text.
     */
    private void parseRes(JSONObject response) {
        Gson gson = new GsonBuilder().create();
        AccountInfoResult accountInfoResult = gson.fromJson(response.toString(), AccountInfoResult.class);
        AccountInfo accountInfo = accountInfoResult.getResult();
        if (accountInfo != null) {
            tvNumberFollow.setText(String.valueOf(accountInfo.getTotalFollower()));
            tvNumberFollowing.setText(String.valueOf(accountInfo.getTotalFollowing()));
            tvNumberRecord.setText(String.valueOf(accountInfo.getTotalRecords()));
            String totalPoints = accountInfo.getTotalPoints();
            tvPoint.setText("Pepsi Point: " + totalPoints);
            tvNumberFollow.setTypeface(VTApp.typefaceHome);
            tvNumberFollowing.setTypeface(VTApp.typefaceHome);
            tvPoint.setTypeface(VTApp.typeface);
        }
    }

    /**
     * Sends nothing and shows nothing when StringUtils.isNull reports the token; without a network
     * it shows the no-connection text and a toast instead.
     */
    private void getListRecoer(int mNumberPage, boolean isReload) {
        if (!StringUtils.isNull(VTApp.gToken)) {
            if (CommonActivity.isNetworkConnected(getActivity())) {
                mTvNodata.setVisibility(View.GONE);
                loadListRecoder(mNumberPage, isReload);
            } else {
                networkUnvailable();
            }
        }
    }

    private void networkUnvailable() {
        mTvNodata.setText(getActivity().getString(R.string.check_connection));
        mTvNodata.setTypeface(VTApp.typeface);
        mTvNodata.setVisibility(View.VISIBLE);
        CommonActivity.showToast(getActivity(),
                getString(R.string.no_internet));
    }

    /**
     * The spinner appears only on the first page of a normal load. A reload empties recordObjs
     * first, so the response refills the list from scratch instead of appending duplicates.
     */
    private void loadListRecoder(int mNumberPage, boolean isReload) {
        mIsReload = isReload;
        if (!isReload) {
            if (mNumberPage <= 1) {
                showLoading();
            }
        } else {
            if (recordObjs != null) {
                recordObjs.clear();
            }
        }
        requestService(mNumberPage);
    }

    /**
     * Page size 30 here must match the check in parseListRecord, which uses a full page to decide
     * whether more pages exist. Both success and error end with closeLoading, so the spinner never
     * stays up.
     */
    private void requestService(int mNumberPage) {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("token", VTApp.gToken);
        postParam.put("type", "1");
        postParam.put("page", String.valueOf(mNumberPage));
        postParam.put("size", String.valueOf(30));
        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                "https://api.karaoke.example/canhan/getAllRecorderOwner",
                postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int status = CommonActivity.parseInt(response, "status");
                        int totalRecord = CommonActivity.parseInt(response, "totalRecord");
                        // A totalRecord of 0 or missing leaves the count already set from the
                        // account request.
                        if (totalRecord != 0) {
                            tvNumberRecord.setText(String.valueOf(totalRecord));
                        }
                        if (status == 200) {
                            parseListRecord(response);
                        } else {
                            // A non-200 status shows the sing button, which leads back out of this
                            // screen.
                            btSing.setVisibility(View.VISIBLE);
                        }
                        closeLoading();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d("UserFragment", "arg0 = " + arg0.toString());
                closeLoading();
            }
        });

        jsObjRequest.setTag("UserFragment");
        VTApp.mRequestQueue.add(jsObjRequest);
    }

    /**
     * Example: 30 rows returned sets isLoading true, so the next scroll to the end asks for page
     * 2; 12 rows, or a null result, sets it false and paging stops.
     */
    private void parseListRecord(JSONObject response) {
        Gson gson = new GsonBuilder().create();
        RecordResult recordResult = gson.fromJson(response.toString(), RecordResult.class);
        List<Recorder> recorders = recordResult.getResult();
        if (recorders != null && recorders.size() < 30) {
            isLoading = false;
        } else {
            isLoading = true;
        }

        if (recorders != null && recorders.size() > 0) {
            recordObjs = addList(recorders);
            mSwipeAdapter.notifyDataSetChanged();
        }

        // An empty list after appending shows the first-record panel in place of the list.
        if (recordObjs.size() <= 0) {
            lnFristRecord.setVisibility(View.VISIBLE);
        } else {
            lnFristRecord.setVisibility(View.GONE);
        }
    }

    /**
     * Appends into the shared list and returns that same object, so the assignment in
     * parseListRecord keeps the adapter's reference intact.
     */
    private List<Recorder> addList(List<Recorder> songObjs) {
        for (int i = 0, len = songObjs.size(); i < len; i++) {
            recordObjs.add(songObjs.get(i));
        }
        return recordObjs;
    }

    void showLoading() {
        mLvRecord.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
    }

    void closeLoading() {
        mLvRecord.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
    }

    private void initView(View view) {

        lnPlayAudio = (LinearLayout) view.findViewById(R.id.ln_play_song);
        lnPlayAudio.setVisibility(View.GONE);

        lnFristRecord = (LinearLayout) view.findViewById(R.id.ln_fristrecord);
        lnFristRecord.setVisibility(View.GONE);
        btSing = (Button) view.findViewById(R.id.bt_sing);
        btSing.setOnClickListener(this);

        // The follow button is hidden because this screen shows the user's own profile.
        Button btnTheoDoi = (Button) view.findViewById(R.id.btn_theo_doi);
        btnTheoDoi.setVisibility(View.GONE);

        imAvatar = (RoundedImageView) view.findViewById(R.id.im_avatar);
        tvNickNam = (TextView) view.findViewById(R.id.tv_nick_name);
        txtUserName = (TextView) view.findViewById(R.id.tv_user_name);
        tvNickNam.setTypeface(VTApp.typefaceHome);
        txtUserName.setTypeface(VTApp.typeface);
        tvPoint = (TextView) view.findViewById(R.id.tv_point);
        tvNumberRecord = (TextView) view.findViewById(R.id.tv_number_record);
        tvNumberRecord.setTypeface(VTApp.typefaceHome);
        tvNumberFollow = (TextView) view.findViewById(R.id.tv_number_follow);
        tvNumberFollowing = (TextView) view.findViewById(R.id.tv_number_following);

        LinearLayout lnFollow = (LinearLayout) view.findViewById(R.id.ln_follow);
        LinearLayout lnFollowing = (LinearLayout) view.findViewById(R.id.ln_following);

        pbLoading = (ProgressBar) view.findViewById(R.id.pb_loading);
        mTvNodata = (TextView) view.findViewById(R.id.tv_nodata);

        ImageView imSetting = (ImageView) view.findViewById(R.id.im_setting);
        imSetting.setImageResource(R.drawable.ic_pepsi_setting);
        imSetting.setOnClickListener(this);

        lnFollow.setOnClickListener(this);
        lnFollowing.setOnClickListener(this);
        mLvRecord = (SwipeMenuListView) view.findViewById(R.id.lv_recoder);
        // Tapping a row clears the shared current record, asks the player to stop, and turns off
        // the play flag on the last played row before opening the player screen.
        mLvRecord.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                dataHelper.setRecordObj(null);
                EventBus.getDefault().post(new StopPlayAudio(true));
                if (isClickPlay) {
                    recordObjs.get(mPosition).setPlayRecord(false);
                    mSwipeAdapter.notifyDataSetChanged();
                }
                openPlayRecord(position);
            }
        });
        // Image loading is paused during scrolling and resumed when the list comes to rest.
        mLvRecord.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    VTApp.getImageLoader().resume();
                } else {
                    VTApp.getImageLoader().pause();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if (isLoading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    isLoading = false;
                    mNumberPage++;
                    requestService(mNumberPage);
                }
            }
        });
        setAdapterList();
    }

    /**
     * Sends the tapped record and its index to the player screen; putExtra needs Recorder to be
     * Serializable or Parcelable.
     */
    private void openPlayRecord(int position) {
        Intent intent = new Intent(getActivity(), PlayRecordActivity.class);
        intent.putExtra("ZENROVAN_IDOL_RecordObject",
                recordObjs.get(position));
        intent.putExtra("KEY_POSITION", position);
        startActivity(intent);
    }

    /**
     * Creates the list once per view and binds it to the adapter; every later change goes through
     * this same list.
     */
    private void setAdapterList() {
        recordObjs = new ArrayList<>();
        mSwipeAdapter = new SwipeAdapter(getActivity(), recordObjs, this);
        mLvRecord.setAdapter(mSwipeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Besides opening settings, clears the shared current record and turns off the play
            // flag on the marked row.
            case R.id.im_setting:
                openSetting();
                dataHelper.setRecordObj(null);
                if (mPositionChangeIcon != -1) {
                    recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
                }
                break;
            case R.id.bt_sing:
                getActivity().onBackPressed();
                break;
            case R.id.tv_title_search:
                openSearch();
                break;
            case R.id.ln_follow:
                // The follower list opens only when the counter text is neither "0" nor empty, but
                // the current record is cleared either way.
                if (!tvNumberFollow.getText().equals("0") && !tvNumberFollow.getText().equals("")) {
                    onpenFollow(0);
                }
                dataHelper.setRecordObj(null);
                break;
            case R.id.ln_following:
                if (!tvNumberFollowing.getText().equals("0") && !tvNumberFollowing.getText().equals("")) {
                    onpenFollow(1);
                }
                dataHelper.setRecordObj(null);
                break;
        }
    }

    private void openSearch() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        ReplaceFragment replaceFragment = new ReplaceFragment();
        replaceFragment.replace(manager, new SearchFragment(), null);
    }


    /**
     * Hides the bottom tab bar through an event before starting the follow screen, and turns off
     * the play flag on the marked row.
     */
    private void onpenFollow(int typeFollow) {
        mTypeFollow = typeFollow;
        EventBus.getDefault().post(new ShowHideTabBottom(false));
        gotoFollowActivity(typeFollow);
        if (mPositionChangeIcon != -1) {
            recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
        }
    }

    private void gotoFollowActivity(int typeFollow) {
        Intent intent = new Intent(getActivity(), FollowActivity.class);
        intent.putExtra("type_follow", typeFollow);
        // typeFollow is 0 for followers and 1 for following, as set by onClick.
        intent.putExtra("ARG_FROM_USER", 0);
        startActivity(intent);
    }

    private void openSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivityForResult(intent, 8101);
    }


    /**
     * Each row's menu has three items in a fixed order: index 0 delete, index 1 the public/private
     * toggle, index 2 share. onMenuItemClick switches on these same indexes, so changing the order
     * here breaks it.
     */
    private void menuCreator() {
        // create menu item
        swipeMenuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                addMenuItemSwipe(menu, "#002449", R.drawable.ic_pepsi_delete_icon, "Xoa");
                // The view type chooses the toggle's first icon: type 0 shows the private icon,
                // type 1 the public one.
                switch (menu.getViewType()) {
                    case 0:
                        addMenuItemSwipe(menu, "#002449", R.drawable.ic_pepsi_private_icon, "Private");
                        break;
                    case 1:
                        addMenuItemSwipe(menu, "#002449", R.drawable.ic_pepsi_public_1_icon, "Public");
                        break;
                }
                addMenuItemSwipe(menu, "#002449", R.drawable.ic_pepsi_share_1_icon, "Share");
            }

            private void addMenuItemSwipe(SwipeMenu menu, String color, int icon, String title) {
                SwipeMenuItem item = new SwipeMenuItem(getActivity().getApplicationContext());
                item.setBackground(new ColorDrawable(Color.parseColor(color)));
                // 70 dp is turned into pixels for the current screen.
                item.setWidth(dp2px(70));
                item.setIcon(icon);
                item.setTitle(title);
                menu.addMenuItem(item);
            }
        };

        mLvRecord.setMenuCreator(swipeMenuCreator);
        mLvRecord.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                mPosition = position;
                switch (index) {
                    case 0:
                        actionRecord(recordObjs.get(position).getId(), 1, position);
                        break;
                    // Flips the state before the request and sends type 2 to make a record public
                    // or type 3 to make it private. Example: "0" becomes "1" with the public icon
                    // and type 2; resultAction later confirms or undoes this. Any other value
                    // sends type 0 and changes nothing locally.
                    case 1:
                        String statusStr = recordObjs.get(position).getPublicNumber();
                        int statusInt = Integer.parseInt(statusStr);
                        int typeAction = 0;
                        if (statusInt == 0) {
                            typeAction = 2;
                            recordObjs.get(position).setPublicNumber("1");
                            menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_public_1_icon);
                        } else if (statusInt == 1) {
                            typeAction = 3;
                            recordObjs.get(position).setPublicNumber("0");
                            menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_private_icon);
                        }
                        mSwipeAdapter.notifyDataSetChanged();
                        actionPrivateOrPublic(position, typeAction, menu);
                        break;
                    case 2:
                        // setContentShare is called twice; the second call passes the song name
                        // and record id.
                        SunIvyShareDialog shareBanThu = new SunIvyShareDialog(getActivity());
                        shareBanThu.setContentShare(getString(R.string.title_share_banghi),
                                "", "");
                        shareBanThu.setContentShare(
                                recordObjs.get(position).getSongName(), recordObjs.get(position).getId());
                        shareBanThu.show();
                        break;
                }
                return false;
            }
        });

        mLvRecord.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });

        mLvRecord.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });
        mLvRecord.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int position, long arg3) {
                return false;
            }
        });
    }

    /**
     * The record object is captured now, so the response updates that object even if rows have
     * shifted in the meantime.
     */
    private String actionPrivateOrPublic(final int position, final int type, final SwipeMenu menu) {
        final String[] totalReview = {"0"};
        final Recorder record = recordObjs.get(position);
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("recordId", record.getId());
        postParam.put("type", String.valueOf(type));
        postParam.put("token", VTApp.gToken);
        postParam.put("comment", "");

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                "https://api.karaoke.example/player/actionAllRecord", postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String status = CommonActivity.parseString(response, "status");

                        if (status.equals("200")) {
                            JSONObject object = CommonActivity.parseJSONObject(response, "result");
                            boolean success = CommonActivity.parseBoolean(object, "success");

                            if (success) {
                                resultAction(menu, record, type, true);
                            } else {
                                resultAction(menu, record, type, false);
                            }
                            mSwipeAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("UserFragment", "VolleyError review : " + arg0);
            }
        });

        jsObjRequest.setTag("ZENROVAN_IDOL_REVIEW_RECORD");
        VTApp.mRequestQueue.add(jsObjRequest);

        return totalReview[0];
    }

    /**
     * Success sets the flipped state again, which is harmless. Failure restores it: example, type
     * 2 fails, so the record goes back to "0" with the private icon.
     */
    private void resultAction(SwipeMenu menu, Recorder record, int type, boolean success) {
        if (success) {
            if (type == 2) {
                record.setPublicNumber("1");
                menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_public_1_icon);
            } else if (type == 3) {
                record.setPublicNumber("0");
                menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_private_icon);
            }
        } else {
            // Revert the optimistic change made before the request
            if (type == 3) {
                record.setPublicNumber("1");
                menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_public_1_icon);
            } else if (type == 2) {
                record.setPublicNumber("0");
                menu.getMenuItem(1).setIcon(R.drawable.ic_pepsi_private_icon);
            }
        }
    }

    /**
     * Called with type 1 from the delete item; on success it removes the record from the list.
     */
    private String actionRecord(final String recordId, int type, final int position) {
        final String[] totalReview = {"0"};
        final Recorder record = recordObjs.get(position);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("recordId", recordId);
        postParam.put("type", String.valueOf(type));
        postParam.put("token", VTApp.gToken);
        postParam.put("comment", "");

        CustomRequest jsObjRequest = new CustomRequest(
                Request.Method.POST,
                "https://api.karaoke.example/player/actionAllRecord", postParam,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        String status = CommonActivity.parseString(response, "status");
                        if (status.equals("200")) {
                            JSONObject object = CommonActivity.parseJSONObject(response, "result");
                            boolean success = CommonActivity.parseBoolean(object, "success");

                            if (success) {
                                // If the deleted record is the one playing now, playback is
                                // stopped before the row goes.
                                if (VTApp.getDataHelper().getRecordObj() != null) {
                                    if (VTApp.getDataHelper().getRecordObj().getId().equals(recordId)) {
                                        EventBus.getDefault().post(new StopPlayAudio(true));
                                    }
                                }
                                // The rows may have moved since the tap: the record is found again, the
                                // rows below it move up by one and a mark on it is dropped.
                                int removed = recordObjs.indexOf(record);
                                if (removed != -1) {
                                    recordObjs.remove(removed);
                                    if (mPositionChangeIcon > removed) mPositionChangeIcon--;
                                    else if (mPositionChangeIcon == removed) mPositionChangeIcon = -1;
                                    if (mPosition > removed) mPosition--;
                                    else if (mPosition == removed) isClickPlay = false;
                                }
                                mSwipeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("UserFragment", "VolleyError review : " + arg0);
            }
        });

        jsObjRequest.setTag("ZENROVAN_IDOL_REVIEW_RECORD");
        VTApp.mRequestQueue.add(jsObjRequest);

        return totalReview[0];
    }

    /**
     * Example: 70 dp on a screen with density 2.0 gives 140 px; the fraction is cut off by the
     * cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Registers with EventBus only once, since onResume can run again without onStop. Name and
     * avatar are read from stored values each time, so changes made on other screens show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new ShowHideTabBottom(true));
        CommonActivity.hideKeyboard(getActivity());

        String avatarUser = CommonActivity.getString("ZENROVAN_IDOL_INFO_urlAvatar");
        String nickNameUser = CommonActivity.getString("ZENROVAN_IDOL_INFO_NICKNAME");
        if (nickNameUser != null && tvNickNam != null) {
            tvNickNam.setText(nickNameUser);
        }
        if (nickNameUser != null && txtUserName != null) {
            txtUserName.setText(nickNameUser);
        }

        if (avatarUser != null && imAvatar != null) {
            if (!avatarUser.equals("")) {
                VTApp.getImageLoader().displayImage(avatarUser, imAvatar);
            }
        }

        // A true TOTAL_FOLLOW flag means the follow counts may have changed, so the account is
        // fetched again.
        if (tvNumberFollow != null && tvNumberFollowing != null) {
            boolean changeTotalFollow = CommonActivity.getBoolean("TOTAL_FOLLOW");
            if (changeTotalFollow) {
                getInfoUser();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells listeners to hide the selection tab whenever this screen loses focus.
        EventBus.getDefault().post(new SelectionShowHideTabEvent(false));
    }

    /**
     * Matches the registration in onResume, so events posted between onPause and onStop still
     * reach this fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels both request tags so that no late response writes into views that no longer
        // exist.
        super.onDestroyView();
        VTApp.mRequestQueue.cancelAll("UserFragment");
        VTApp.mRequestQueue.cancelAll("ZENROVAN_IDOL_REVIEW_RECORD");
    }

    /**
     * Moves the play mark to pos and turns off the flag on the old row. Playback starts only when
     * the tapped record differs from the shared current one, so tapping the playing record again
     * does not restart it.
     */
    @Override
    public void clickPlaySong(int pos) {
        if (mPositionChangeIcon != -1) {
            recordObjs.get(mPositionChangeIcon).setPlayRecord(false);
        }
        mPositionChangeIcon = pos;
        isClickPlay = true;
        mPosition = pos;
        Recorder recordObj = dataHelper.getRecordObj();
        if (recordObj != null) {
            if (!recordObjs.get(pos).getId().equals(recordObj.getId())) {
                playSong(pos);
            }
        } else {
            playSong(pos);
        }
    }

    /**
     * The shared current record is the same object as the row, so setting its flag shows up in the
     * adapter. mainActivity comes from onAttach.
     */
    private void playSong(int pos) {
        dataHelper.setRecordObj(recordObjs.get(pos));
        dataHelper.getRecordObj().setPlayRecord(true);
        mSwipeAdapter.notifyDataSetChanged();
        mainActivity.playRecord(recordObjs.get(pos), pos);
    }

    /**
     * EventBus finds this handler by its onEvent name. It applies only when the position is in
     * range and the ids match; example: totalLike 4 with like 1 becomes 5 and marks it liked,
     * otherwise 3 and unliked.
     */
    public void onEvent(NotiLikeRecord notiLikeRecord) {
        if (notiLikeRecord != null) {
            int position = notiLikeRecord.getPosition();
            if (position < recordObjs.size()) {
                if (notiLikeRecord.getRecorder() != null) {
                    if (recordObjs.get(position).getId().
                            equals(notiLikeRecord.getRecorder().getId())) {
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity makes this cast throw.
        mainActivity = (MainActivity) context;
    }

    /**
     * Only type 1 events apply; they set play or pause on the shared current record, and since
     * that object is in the list, a redraw updates its row.
     */
    public void onEvent(SelectionUpdateListViewEvent selectionUpdateListViewEvent) {
        if (selectionUpdateListViewEvent.getTypeSong() == 1) {
            if (dataHelper != null) {
                if (dataHelper.getRecordObj() != null) {
                    if (selectionUpdateListViewEvent.isPlayOrPause()) {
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
