/*
 * Lists the accounts in one follow relation of an account, page by page, and lets the user follow
 * or unfollow each entry. onCreate must run getBundleData before initView, which picks the title
 * from the type, and initView before setAdapterList, which needs the list view; it then requests
 * page 1. parseListFollow appends each page of up to 30 entries to mListFollow and sets isLoading,
 * which lets the scroll listener fetch the next page once the list end is visible. ActionFollow
 * flips a row's state at once and sends the request; followResult then keeps or reverts the flip
 * and stores the change in the local database.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.adapter.FollowListAdapter;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.eventbus.StopPlayAudio;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.user.UserOwnerActivity;
import com.vn.zenrovan.model.FollowInterface;
import com.vn.zenrovan.model.FollowObj;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivity extends Activity implements View.OnClickListener,
		FollowInterface {
	/**
	 * 0 or 1; chooses the title and is sent as the list request's type.
	 */
	private int mTypeFollow;
	private ListView lvFollow;
	ArrayList<FollowObj> mListFollow;
	FollowListAdapter adapter;

	/**
	 * 1 means another account's list, named by accountId; any other value means the signed-in
	 * user's own list.
	 */
	private int fromUserOrUserOwner;
	private String accountId;

	private ProgressBar pbLoading;
	private TextView tvNoData;
	/**
	 * Row being toggled; followResult reads it to update that row.
	 */
	private int mPosition;

	private DatabaseHandler dbHandler;

	private int mNumberPage = 1;

	/**
	 * True when the last page came back full, so another page may exist; the scroll listener
	 * clears it before each request so one scroll fires one load.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks, over the event bus, for audio playback to stop as this screen opens.
		EventBus.getDefault().post(new StopPlayAudio(true));
		setContentView(R.layout.activity_follow);

		immplementAnalytics();
		getBundleData();
		initView();
		setAdapterList();

		getListFollow(mTypeFollow, mNumberPage);

	}

	/**
	 * Analytic
	 */
	private void immplementAnalytics() {
		// Analytics failures are printed and ignored so they never stop the screen from opening.
		try {
			Tracker t = ((VTApp) getApplication())
					.getTracker(VTApp.TrackerName.APP_TRACKER);
			t.setScreenName("Follow");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key, so absent extras mean the user's own list with
			// type 0.
			fromUserOrUserOwner = bundle.getInt("ARG_FROM_USER");
			mTypeFollow = bundle.getInt("type_follow");
			accountId = bundle.getString("ACCOUNT_ID");
		}
	}

	private void getListFollow(final int typeFollow, final int page) {
		showLoading();
		String url;
		Map<String, String> postParam = new HashMap<String, String>();
		// Another account's list sends that accountId; the user's own list uses a different
		// endpoint and sends status 1 instead.
		if (fromUserOrUserOwner == 1) {
			postParam.put("accountId", accountId);
			url = "https://api.service.example/canhanchiase/getAccountFollowingFollowerShare";
		} else {
			url = "https://api.service.example/canhan/getAccountFollowingFollower";
			postParam.put("status", "1");
		}
		if (VTApp.gToken != null && !VTApp.gToken.equals("")) {
			postParam.put("token", VTApp.gToken);
		}
		postParam.put("type", String.valueOf(typeFollow));
		postParam.put("page", String.valueOf(page));
		// This size must match the 30 that parseListFollow compares with to decide whether more
		// pages exist.
		postParam.put("size", String.valueOf(30));

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				url, postParam, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The spinner closes for every response, but only status 200 is parsed;
						// any other status adds nothing.
						closeLoading();
						if (CommonActivity.parseInt(response, "status") == 200) {
							parseListFollow(response, typeFollow);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d("FollowFragment", "arg0  = " + arg0);
						closeLoading();
					}
				});
		// Follow requests share this tag, so onDestroy cancels both kinds.
		jsObjRequest.setTag("FollowFragment");
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void parseListFollow(JSONObject obj, int type) {
		JSONArray jsonArr = null;
		try {
			jsonArr = obj.getJSONArray("result");
			for (int i = 0; i < jsonArr.length(); i++) {

				JSONObject jsonObject = (JSONObject) jsonArr.get(i);
				String isFollow = "0";
				// In the user's own type 1 list every entry is marked followed; type 0, or type 1
				// for another account, takes isFollow from the server; any other type leaves "0".
				if (type == 1) {
					if (fromUserOrUserOwner == 0) {
						isFollow = "1";
					} else if (fromUserOrUserOwner == 1) {
						isFollow = CommonActivity.parseString(jsonObject,
								"isFollow");
					}
				} else if (type == 0) {
					isFollow = CommonActivity
							.parseString(jsonObject, "isFollow");
				}
				String id = CommonActivity.parseString(jsonObject, "id");
				String nickname = CommonActivity
						.parseString(jsonObject, "nickname");
				String avatar = CommonActivity
						.parseString(jsonObject, "avatar");

				FollowObj followObj = new FollowObj(id, nickname, avatar,
						isFollow);
				// The user's own list drops the signed-in account, while another account's list
				// keeps it and marks it with isItMe.
				if (fromUserOrUserOwner == 0) {
					if (!VTApp.gAccountId.equals(id)) {
						mListFollow.add(followObj);
					}
				} else {
					if (VTApp.gAccountId.equals(id)) {
						followObj.setIsItMe(true);
					} else {
						followObj.setIsItMe(false);
					}
					mListFollow.add(followObj);
				}
			}
			// mListFollow holds every page loaded so far, so the no-data text shows only when no
			// page has added anything.
			if (mListFollow.size() > 0) {
				tvNoData.setVisibility(View.GONE);
				lvFollow.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			} else {
				tvNoData.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// a short page means there is nothing more to load
		if (jsonArr != null && jsonArr.length() < 30) {
			isLoading = false;
		} else {
			// A full page keeps paging on, as does a missing result array that leaves jsonArr
			// null; for example page 1 with 30 entries allows page 2, and a page 2 with 12 entries
			// stops loading.
			isLoading = true;
		}

	}

	void showLoading() {
		pbLoading.setVisibility(View.VISIBLE);
	}

	void closeLoading() {
		pbLoading.setVisibility(View.GONE);
	}

	private void initView() {
		TextView txtTittleFollow = (TextView) findViewById(R.id.txtTitleFollow);
		// Set font
		txtTittleFollow.setTypeface(VTApp.typeface);
		// database
		dbHandler = new DatabaseHandler(this);

		// xét sự kiện kết thúc
		ImageView btnBack = (ImageView) findViewById(R.id.imvBack);
		btnBack.setOnClickListener(this);

		if (mTypeFollow == 0) {
			txtTittleFollow.setText(getString(R.string.follower));

		} else if (mTypeFollow == 1) {
			txtTittleFollow.setText(getString(R.string.follwerPeople));
		}
		lvFollow = (ListView) findViewById(R.id.lvFollow);
		lvFollow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the signed-in account in another account's list goes to MainActivity
				// instead of a profile; every other tap opens that account's profile.
				if (fromUserOrUserOwner == 0) {
					gotoUserOwner(mListFollow.get(position).getId());
				} else if (fromUserOrUserOwner == 1) {
					if (mListFollow.get(position).getId()
							.equals(VTApp.gAccountId)) {
						Intent i = new Intent(FollowActivity.this,
								MainActivity.class);
						i.putExtra("KEY_FromUserOwner", 1);
						// Clearing the task top and keeping no history means this list is not
						// returned to from MainActivity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(i);
						finish();

					} else {
						gotoUserOwner(mListFollow.get(position).getId());
					}
				}
			}

		});

		pbLoading = (ProgressBar) findViewById(R.id.progressBar1);
		tvNoData = (TextView) findViewById(R.id.txtNoData);
	}

	private void gotoUserOwner(String accountId) {
		Intent intent = new Intent(FollowActivity.this, UserOwnerActivity.class);
		intent.putExtra("KEY_ACCOUNT_ID", accountId);
		startActivity(intent);
		// Finishing here means Back from the profile does not return to this list.
		finish();
	}

	private void setAdapterList() {
		// The adapter is given this same list, which parseListFollow appends to before calling
		// notifyDataSetChanged.
		mListFollow = new ArrayList<FollowObj>();

		adapter = new FollowListAdapter(this, mListFollow, this);
		lvFollow.setAdapter(adapter);
		lvFollow.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (isLoading == true) {
					// The next page loads when the last item is visible, for example first visible
					// 20 plus 10 visible reaching a total of 30.
					if (visibleItemCount > 0
							&& (firstVisibleItem + visibleItemCount >= totalItemCount)) {
						mNumberPage++;
						isLoading = false;
						getListFollow(mTypeFollow, mNumberPage);
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VTApp.mRequestQueue.cancelAll("FollowFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imvBack:
			back();
			break;
		default:
			break;
		}

	}

	private void back() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void ActionFollow(int position) {
		mPosition = position;
		FollowObj followObj = mListFollow.get(position);
		// Integer.parseInt throws on a flag that is not a number; a value other than 0 or 1 sends
		// type 1 and leaves the row unchanged.
		int intFollow = Integer.parseInt(followObj.getIsFollow());
		int type = 1;
		// The row changes before the request goes out, so the tap shows at once; followResult
		// confirms or reverts it.
		if (intFollow == 0) {
			type = 1;
			mListFollow.get(position).setIsFollow("1");
		} else if (intFollow == 1) {
			type = 2;
			mListFollow.get(position).setIsFollow("0");
		}

		adapter.notifyDataSetChanged();
		follower(followObj.getId(), type);
	}

	private void follower(final String accountId, final int type) {
		// The row index is captured now and restored in the callback, so the response updates the
		// tapped row even if another tap changed mPosition meanwhile.
		final int position = mPosition;
		Map<String, String> postParam = new HashMap<String, String>();
		if (VTApp.gToken != null && !VTApp.gToken.equals("")) {
			postParam.put("token", VTApp.gToken);
		}
		postParam.put("accountId", accountId);
		postParam.put("type", type + "");

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				"https://api.service.example/player/followingAccount", postParam,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mPosition = position;
						String status = CommonActivity.parseString(response,
								"status");
						// Status 110 marks the row followed; other statuses, and network errors,
						// keep the state set by ActionFollow.
						if (status.equals("200")) {
							parseFolow(response, accountId, type);
						} else if (status.equals("110")) {
							// đã follow roi
							mListFollow.get(mPosition).setIsFollow("1");
						}
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.d("arg0", "arg0" + arg0.toString());

					}
				});
		jsObjRequest.setTag("FollowFragment");
		VTApp.mRequestQueue.add(jsObjRequest);

	}

	private void parseFolow(JSONObject response, String accountId, int type) {
		JSONObject jsonObject = CommonActivity
				.parseJSONObject(response, "result");
		// A response without a result object counts as a failure and reverts the row.
		if (jsonObject == null) {

			followResult(accountId, type, false);
		} else {
			if (parseBoolean(jsonObject, "success") == true) {
				getResources().getString(R.string.followSuccess);

				followResult(accountId, type, true);
			} else {

				String tbao = getResources().getString(R.string.followFail);
				CommonActivity.showToast(this, tbao);
				followResult(accountId, type, false);
			}
		}
	}

	// type 1 = follow, type 2 = unfollow
	private void followResult(String accountId, int type, boolean success) {
		// Only a confirmed change is written to the local database; a failure puts the row back to
		// its state before the tap.
		if (success) {
			if (type == 1) {
				mListFollow.get(mPosition).setIsFollow("1");
				dbHandler.addAccountFolow(accountId);
			} else if (type == 2) {
				mListFollow.get(mPosition).setIsFollow("0");
				dbHandler.deleteAccountFollow(accountId);
			}
		} else {
			if (type == 1) {
				mListFollow.get(mPosition).setIsFollow("0");
			} else if (type == 2) {
				mListFollow.get(mPosition).setIsFollow("1");
			}
		}
		// Set after every answer, success or not.
		CommonActivity.putBoolen("TOTAL_FOLLOW", true);

	}

	private boolean parseBoolean(JSONObject jsonObject, String key) {
		boolean result = false;
		try {
			// A missing or non-boolean value yields false, which counts as a failed follow.
			result = jsonObject.getBoolean(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
