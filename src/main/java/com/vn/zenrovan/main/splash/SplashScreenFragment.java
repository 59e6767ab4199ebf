/*
 * Runs the startup check before the main screen opens. When the view is created it asks the server
 * for configuration, sending the installed version name, and if a login token exists it also
 * fetches the followed-account list and rewrites it in the local database. A successful
 * configuration reply refills the shared program, tab and image-cover lists held in VTApp, then
 * either forces an update, offers one, or opens MainActivity. Opening MainActivity needs both a
 * ready configuration (isStratApp) and a visible fragment, so whichever of gotoApp, onResume or
 * setUserVisibleHint sees both conditions last starts it.
 */
package com.vn.zenrovan.main.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.AccountFolow;
import com.vn.zenrovan.model.AccountListResponse;
import com.vn.zenrovan.model.ImageCover;
import com.vn.zenrovan.model.ProgramsConfig;
import com.vn.zenrovan.model.ServerConfigObj;
import com.vn.zenrovan.model.TabObj;
import com.vn.zenrovan.model.TypeMenuObj;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreenFragment extends Fragment{

	private ProgressBar mProgressBar;
	private boolean isStrat;
	/**
	 * Run flag copied from the server reply; 0 blocks entry and leads to the retry or must-update
	 * dialog.
	 */
	private int run;
	/**
	 * New-version flag from the reply; "1" offers an optional update before entering the app.
	 */
	private String new_version;
	private TextView txtAbout, txtQueue;
	Button mBtnStart;
	/**
	 * Sent to the server as the version parameter; stays "1.0" if the package lookup fails on the
	 * first request.
	 */
	private String mVersionName = "1.0";
	private boolean isRetry;
	/**
	 * Last value passed to setUserVisibleHint; false until the host reports the fragment as
	 * visible.
	 */
	boolean isVisibleToUser;
	/**
	 * Holds the update dialogs so onStop can dismiss whichever one is still showing.
	 */
	private AlertDialog alert;
	/**
	 * Set once configuration is ready or the user picks "later"; together with isVisibleToUser it
	 * gates startApp.
	 */
	boolean isStratApp;

	public static Fragment newInstance() {
		return new SplashScreenFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_splash_screen, null);
		initView(root);
		// The request starts right away, so initView must run first because every request path
		// touches mProgressBar and mBtnStart.
		progressData();

		return root;
	}

	private void progressData() {
		requestServer();
	}

	private void initView(ViewGroup root) {
		txtAbout = (TextView) root.findViewById(R.id.txt_about);
		txtAbout.setTypeface(VTApp.typeface);
		txtQueue = (TextView) root.findViewById(R.id.txt_queue);
		mBtnStart = (Button) root.findViewById(R.id.btn_start);
		// The button stays disabled until a reply or a failure enables it, so it cannot trigger a
		// second request while the first is pending.
		mBtnStart.setEnabled(false);
		mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		mProgressBar.setVisibility(View.GONE);
		// The handler holds only a weak reference, so the view's listener does not keep the
		// fragment reachable on its own.
		mBtnStart.setOnClickListener(new LoginOnClickHandler(this));
	}

	@Override
	public void onStop() {
		// Dismissing here keeps the dialog from staying attached to a window that is going away.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		super.onStop();
	}

	/**
	 * Requests the server configuration (and the following list when logged in).
	 */
	private void requestServer() {
		isStrat = true;
		if (getActivity() != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// A non-empty token means a logged-in user; the following list and the configuration are
		// then requested in parallel, and neither waits for the other.
		if (!VTApp.gToken.equals("")) {
			if (isAdded() && CommonActivity.isNetworkConnected(getActivity())) {
				getTableFollowing(VTApp.gToken);
				getConfigServer();
			} else {
				unvaliableInternet();
			}
		} else {
			if (isAdded() && CommonActivity.isNetworkConnected(getActivity())) {
				mProgressBar.setVisibility(View.GONE);
				getConfigServer();
			} else {
				unvaliableInternet();
			}
		}
	}

	private void unvaliableInternet() {
		// Turns the start button into a "try again" button; tapping it goes through
		// LoginOnClickHandler back into requestServer.
		mBtnStart.setEnabled(true);
		isStrat = false;
		mBtnStart.setText(getString(R.string.try_again));
		mBtnStart.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// The toast is guarded because the fragment may already be detached when a network
		// callback arrives.
		try {
			CommonActivity.showToast(getActivity(), getString(R.string.queue_error_offline));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getTableFollowing(String token) {
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("token", "" + token);
		volleyGsonRequest(postParam);
	}

	private void volleyGsonRequest(Map<String, String> postParam) {
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, "https://api.karaoke-app.example/OpenApplication/getFollowing", postParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only a status of 200 replaces the stored list; any other status or a
						// network error leaves the previous rows untouched.
						if (CommonActivity.parseInt(response, "status") == 200) {
							Gson gson = new GsonBuilder().create();
							AccountListResponse idolModel = gson.fromJson(response.toString(), AccountListResponse.class);
							List<AccountFolow> listAccountFolows = new ArrayList<AccountFolow>(Arrays.asList(idolModel.getAccountFolows()));
							insertAccountFolow(listAccountFolows);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("SplashScreenFragment", "VolleyError AccountList :" + error);
					}
				});
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	private void insertAccountFolow(List<AccountFolow> listAccountFolows) {
		// Deleting first makes the table mirror the latest server list exactly; an empty array
		// from the server leaves it empty.
		VTApp.dbHandler.deleteAllAccountFollow();
		for (int i = 0; i < listAccountFolows.size(); i++) {
			AccountFolow accountFollow = listAccountFolows.get(i);
			VTApp.dbHandler.addAccountFolow(accountFollow.getAccountFolow());
		}
	}

	private void getConfigServer() {
		try {
			// The version comes from the installed package; on NameNotFoundException the previous
			// value is kept.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			if (pInfo != null) {
				mVersionName = pInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = "http://queue.media-host.example:8080/systemAll/getAllSystem?os=android&device=abc&version=" + mVersionName;
		customRequest(url);
	}

	private void customRequest(String url) {
		CustomRequest jsObjRequest = new CustomRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				parserResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("SplashScreenFragment", "VolleyError00101 :" + error);
				// Any network error on the configuration request puts the screen into the offline
				// "try again" state.
				unvaliableInternet();
				if (!isRetry) {
				}
			}
		});
		// The tag lets onDestroy cancel a pending configuration request; the following-list
		// request carries no tag and is not cancelled there.
		jsObjRequest.setTag("SplashScreen");
		VTApp.mRequestQueue.add(jsObjRequest);
	}

	private void parserResponse(JSONObject response) {
		Log.d("SplashScreenFragment", "response = " + response);
		if (CommonActivity.parseInt(response, "status") == 200) {
			Gson gson = new GsonBuilder().create();
			ServerConfigObj serverConfigObj = gson.fromJson(response.toString(), ServerConfigObj.class);
			parseServerConfig(serverConfigObj);
		} else {
			// A reply that arrives but does not carry status 200 shows the retry dialog instead of
			// the offline state.
			showDialogRetry(getString(R.string.had_error_occurred));
		}
	}

	private void parseServerConfig(ServerConfigObj serverConfigObj) {
		run = serverConfigObj.getRun();
		// For example, run=0 with code 4290 shows the retry dialog, run=0 with any other code
		// shows the must-update dialog, and any non-zero run loads the configuration.
		if (run == 0) {
			if (serverConfigObj.getCode() == 4290) {
				showDialogRetry(getString(R.string.queue_retry));
			} else {
				mBtnStart.setEnabled(true);
				txtQueue.setVisibility(View.GONE);
				showDialogUpdate();
			}
		} else {
			parseDataConfig(serverConfigObj);
		}
	}

	private void showDialogRetry(String mess) {
		mProgressBar.setVisibility(View.GONE);
		txtQueue.setVisibility(View.VISIBLE);
		// The queue label always shows the queue-retry text, while the dialog itself shows the
		// passed message.
		txtQueue.setText(getString(R.string.queue_retry));
		mBtnStart.setEnabled(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(mess).setCancelable(false)
				.setPositiveButton(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Retry re-requests only the configuration, not the following list.
						getConfigServer();
						dialog.dismiss();
						isRetry = true;
					}
				}).setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Exit closes the host activity, leaving the app from the splash screen.
						getActivity().finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void parseDataConfig(final ServerConfigObj serverConfigObj) {
		ServerConfigObj.ResultSubClass result = serverConfigObj.getResult();
		ProgramsConfig programsConfig[] = result.getProgramsConfigs();
		VTApp.gNewses = result.getNewses();
		// The shared lists are cleared before refilling so that a retry does not append duplicate
		// programs, tabs or covers.
		if (VTApp.listPrograms != null)
			VTApp.listPrograms.clear();
		if (VTApp.tabMenus != null)
			VTApp.tabMenus.clear();
		if (VTApp.imageCovers != null)
			VTApp.imageCovers.clear();
		for (int i = 0, len = programsConfig.length; i < len; i++) {
			int id = programsConfig[i].getId();
			int min_score = programsConfig[i].getMinScore();
			int min_time = programsConfig[i].getMinTime();
			int minViewTime = programsConfig[i].getMinViewTime();
			String name = programsConfig[i].getName();
			String textShare = programsConfig[i].getTextShare();
			// Each program adds one TypeMenuObj, then its tabs and covers are tagged with the same
			// program id so other screens can group them.
			TypeMenuObj typeMenuObj = new TypeMenuObj(id, name, textShare, min_score, min_time);
			typeMenuObj.setMinViewTime(minViewTime);
			VTApp.listPrograms.add(typeMenuObj);

			ProgramsConfig.FilterSubClassSong[] filterSubSong = programsConfig[i].getFiltersSong();
			ProgramsConfig.FilterSubClassCommuni[] filterSubCommu = programsConfig[i].getFiltersCommuni();
			// tab type 0 = song filter, 1 = community filter
			for (int j = 0, leng = filterSubSong.length; j < leng; j++) {
				VTApp.tabMenus.add(new TabObj(filterSubSong[j].getId(), id, 0, filterSubSong[j].getName()));
			}
			for (int j = 0, leng = filterSubCommu.length; j < leng; j++) {
				VTApp.tabMenus.add(new TabObj(filterSubCommu[j].getId(), id, 1, filterSubCommu[j].getName()));
			}

			String[] imageCoverArr = programsConfig[i].getImageCovers();
			for (int j = 0, len3 = imageCoverArr.length; j < len3; j++) {
				// Each cover URL string becomes one ImageCover linked to its program id.
				ImageCover imageCover = new ImageCover(id, imageCoverArr[j]);
				VTApp.imageCovers.add(imageCover);
			}
		}
		addImageSetting(serverConfigObj.getResult().getImageSetting());
		new_version = serverConfigObj.getNewVersion();
		gotoApp();
	}

	private void addImageSetting(ServerConfigObj.ImageSetting imageSetting) {

	}

	private void gotoApp() {
		mProgressBar.setVisibility(View.GONE);
		mBtnStart.setEnabled(true);
		if (run == 0) {
			showDialogUpdate();
		} else if (new_version.equals("1")) {
			dialogNewVersion();
		} else {
			// If the fragment is not visible yet, the flag lets onResume or setUserVisibleHint
			// start the app later.
			isStratApp = true;
			if (isVisibleToUser) {
				startApp();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("SplashScreenFragment", "********** onResume isVisibleToUser = " + isVisibleToUser + ", isStratApp = " + isStratApp);
		// Covers the case where configuration finished while the fragment was paused.
		if (isStratApp && isVisibleToUser) {
			startApp();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d("SplashScreenFragment", "*************** setUserVisibleHint isVisibleToUser = " + isVisibleToUser + ", isStratApp = " + isStratApp);
		this.isVisibleToUser = isVisibleToUser;
		// Covers the case where configuration finished before the host made the fragment visible.
		if (isStratApp && isVisibleToUser) {
			startApp();
		}
	}

	private void startApp() {
		// When attached, it opens MainActivity and finishes the splash activity so Back does not
		// return here; otherwise it only finishes the activity and shows an error toast.
		if (isAdded()) {
			Intent i = new Intent(getActivity(), MainActivity.class);
			startActivity(i);
			getActivity().finish();
		} else if (getActivity() != null) {
			getActivity().finish();
			CommonActivity.showToast(getActivity(), getString(R.string.had_error_occurred));
		}
	}

	private void dialogNewVersion() {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.update_now));
			builder.setMessage(getString(R.string.new_version));
			// One handler class serves both buttons and tells them apart by the button id.
			builder.setPositiveButton(getString(R.string.update_now), new UpdateButtonHandler(this));
			builder.setNegativeButton(getString(R.string.later), new UpdateButtonHandler(this));
			alert = builder.create();
			alert.show();
		}
	}

	private void showDialogUpdate() {
		if (getActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.update_now));
			// The dialog has no cancel path and only an update button, so the user can leave only
			// through the store.
			builder.setMessage(getString(R.string.must_update)).setCancelable(false)
					.setPositiveButton(getString(R.string.update_now), new UpdateHandler(this));
			alert = builder.create();
			alert.setCancelable(false);
			alert.show();
		}
	}

	private void gotoPlayStore() {
		String packageName = getActivity().getPackageName();
		// Opens this app's Play Store page by its package name, then finishes the activity.
		String url = "https://play.google.com/store/apps/details?id=" + packageName;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(i);
		getActivity().finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("SplashScreenFragment", "onDestroy");
		// cancel request volley when finish activity
		VTApp.mRequestQueue.cancelAll("SplashScreen");
	}

	// ==============================================================================
	// Handler
	// ==============================================================================
	private static class UpdateHandler implements DialogInterface.OnClickListener {
		/**
		 * The weak reference means a click after the fragment has been collected does nothing.
		 */
		private WeakReference<SplashScreenFragment> weakRef = null;

		UpdateHandler(SplashScreenFragment activity) {
			weakRef = new WeakReference<SplashScreenFragment>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SplashScreenFragment activity = weakRef.get();
			if (activity != null) {
				activity.gotoPlayStore();
				dialog.dismiss();
			}
		}
	}

	private static class UpdateButtonHandler implements DialogInterface.OnClickListener {
		private WeakReference<SplashScreenFragment> weakRef = null;

		UpdateButtonHandler(SplashScreenFragment activity) {
			weakRef = new WeakReference<SplashScreenFragment>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SplashScreenFragment activity = weakRef.get();
			if (activity != null) {
				// Positive opens the store and closes the activity; negative marks the app ready,
				// the same as the normal path in gotoApp, and starts it if the fragment is
				// visible.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					activity.gotoPlayStore();
					dialog.dismiss();
					activity.getActivity().finish();
				} else {
					dialog.dismiss();
					activity.isStratApp = true;
					if (activity.isVisibleToUser) {
						activity.startApp();
					}
				}
			}
		}
	}

	private static class LoginOnClickHandler implements View.OnClickListener {
		WeakReference<SplashScreenFragment> weakActivity = null;

		public LoginOnClickHandler(SplashScreenFragment activity) {
			weakActivity = new WeakReference<SplashScreenFragment>(activity);
		}

		@Override
		public void onClick(View v) {
			SplashScreenFragment activity = weakActivity.get();
			if (activity != null) {
				// The button is hidden while the request runs; unvaliableInternet shows it again
				// if the attempt fails.
				activity.mProgressBar.setVisibility(View.VISIBLE);
				activity.mBtnStart.setVisibility(View.GONE);
				activity.requestServer();
			}
		}
	}
}
