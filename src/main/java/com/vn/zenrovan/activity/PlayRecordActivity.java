/*
 * Plays a recorded performance in a VideoView and lets the user like, report, comment on, share
 * and follow its author, or start singing the same song. onCreate reads the Recorder parcel from
 * the intent and calls initView, which binds the views and starts playback. After that, onResume
 * and onPause drive PlaySong and PauseSong, and timePause carries the playback position across
 * pauses and saved instance state. Like, report and follow actions post form requests to the
 * shared Volley queue and change the views according to the returned status. The sing path fetches
 * song metadata, reuses or downloads a per-song folder, and hands it to PushSong; onActivityResult
 * for request 8001 then checks the result against the current program's limits before opening
 * SaveRecordActivity.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.common.CustomRequest;
import com.vn.zenrovan.common.DownloadFileFromURL;
import com.vn.zenrovan.common.TimeUtils;
import com.vn.zenrovan.common.callback.OnTaskCompleted;
import com.vn.zenrovan.eventbus.NotiLikeRecord;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.song.PushSong;
import com.vn.zenrovan.main.user.UserOwnerActivity;
import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.untilview.RoundedImageView;
import com.vn.zenrovan.untilview.SunIvyShareDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on its own views and receives download completions through OnTaskCompleted; type
 * 3 is the only completion type it acts on.
 */
public class PlayRecordActivity extends Activity implements View.OnClickListener, OnTaskCompleted {
/**
 * Kept so onTaskCompleted can check whether this download was cancelled before using its path.
 */
private DownloadFileFromURL downloadFileFromURL;
	/**
	 * External-storage folder created in onCreate; sing downloads each song into it as an entry
	 * named by the song id.
	 */
	private File workDir;
	int mPosition;
	String songName;
	/**
	 * Playback position in milliseconds. PlaySong seeks to it, PauseSong and the one-second ticker
	 * update it, and completion resets it to 0. It also survives activity recreation through
	 * onSaveInstanceState.
	 */
	private int timePause;
	ProgressBar bar;
	/**
	 * Comes from the intent parcel; its playRecord flag decides whether the play/pause click
	 * pauses or plays, and its like flag decides the heart icon.
	 */
	private Recorder recordObj;
	private ProgressDialog pDialog;
	private Toast toast;
	/**
	 * Single-thread timer holding the delayed review call; onStop shuts it down.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Stays null until initView runs; every later view access goes through it.
	 */
	private ViewHolder holder = null;
	/**
	 * Follow state behind the button label; the follow click reads it to choose request type 2
	 * when true and type 1 when false.
	 */
	boolean isFollowed = false;
	/**
	 * Kept so onActivityResult can forward results to the most recently opened share dialog.
	 */
	SunIvyShareDialog shareBanThu = null;

	/**
	 * Groups the views that callbacks and other methods touch after initView has bound them.
	 */
	private static class ViewHolder {
		ImageView imPlayPause,imVideo;
		SeekBar sbPlay;
		TextView txtTotalTime;
		VideoView videoView;
		Button btnTheodoi;
		TextView txtNumberReview, txtNumberLike,likeRecord,txtReport;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		immplementAnalytics();
		// A recreated activity resumes at the saved position, while a fresh start plays from the
		// beginning.
		if (savedInstanceState != null) {

			timePause = savedInstanceState.getInt("timePause");
		} else {
			timePause = 0;
		}
		setContentView(R.layout.activity_play_record);
		getBundleData();
		// A record without an account id shows a toast and finishes the activity. Otherwise the
		// views are bound, and playback begins inside initView.
		if (recordObj.getAccountId() == null) {
			Toast.makeText(this, R.string.record_invalid,
					Toast.LENGTH_LONG).show();
			finish();
		} else {

			initView();
		}
		// Schedules the delayed review call for this record.
		schedulerReview(recordObj);
		// Creates the download folder before sing can write into it.
		String path = Environment.getExternalStorageDirectory()
				+ "/Pepsi KaraIdol Song";
			 workDir = new File(path);
			if (!workDir.exists()) {
				workDir.mkdirs();
			}
	
	}

	/**
	 * Sends a screen-view hit. Any exception, including a failed cast of the application to VTApp,
	 * is only printed.
	 */
	private void immplementAnalytics() {
		try {
			Tracker t = ((VTApp) getApplication())
					.getTracker(VTApp.TrackerName.APP_TRACKER);
			t.setScreenName("Play");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When the intent has no extras, recordObj and mPosition keep their defaults. mPosition is
	 * sent back in NotiLikeRecord events together with the record.
	 */
	private void getBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			recordObj = bundle
					.getParcelable("ZENROVAN_IDOL_RecordObject");
			mPosition = bundle.getInt("KEY_POSITION");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("timePause", timePause);
	}

	/**
	 * Runs once a second during playback. It copies the current position into timePause and the
	 * seek bar, then reposts itself only while the video is still playing. The loop therefore
	 * stops on its own after a pause, a stop or completion. onPrepared starts it.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			if (holder.sbPlay != null && recordObj.isPlayRecord() == true) {
				timePause = holder.videoView.getCurrentPosition();
				holder.sbPlay.setProgress(holder.videoView.getCurrentPosition());
			}

			if (holder.videoView.isPlaying()) {
				holder.sbPlay.postDelayed(onEverySecond, 1000); // 1s
			}
		}
	};

	/**
	 * Binds and styles the views, sets up the follow button and like icon, and wires the seek bar
	 * and video listeners. It ends by calling PlaySong, so the listeners are in place before the
	 * first prepare.
	 */
	private void initView() {
		holder = new ViewHolder();
		bar = (ProgressBar) findViewById(R.id.pbBuffering);
		ImageView imBack = (ImageView) findViewById(R.id.imBack);
		imBack.setOnClickListener(this);
		TextView txtSongName = (TextView) findViewById(R.id.txtSongName);
		txtSongName.setText(recordObj.getSongName());
		txtSongName.setTypeface(VTApp.typeface);
		TextView txtNickName = (TextView) findViewById(R.id.txtNickName);

		txtNickName.setText(recordObj.getNickname());
		txtNickName.setTypeface(VTApp.typeface);
		TextView txtThuAm = (TextView) findViewById(R.id.txtThuAm);
		txtThuAm.setOnClickListener(this);
		txtThuAm.setTypeface(VTApp.typeface);
		holder.imVideo = (ImageView) findViewById(R.id.imVideo);
		VTApp.getImageLoader().displayImage(recordObj
				.getAvatar_recorder(), holder.imVideo);

		RoundedImageView imAvatarPlay = (RoundedImageView) findViewById(R.id.imAvatarPlay);
		imAvatarPlay.setOnClickListener(this);
		if (recordObj.getAvatarAccount() != null
				&& !recordObj.getAvatarAccount().equals("")) {
			VTApp.getImageLoader().displayImage(recordObj.getAvatarAccount(),
					imAvatarPlay);
		}
		TextView txtNickName2 = (TextView) findViewById(R.id.txtNickName2);

		txtNickName2.setText(recordObj.getNickname());
		txtNickName2.setTypeface(VTApp.typeface);
		txtNickName2.setTextColor(Color.BLACK);
		TextView txtTime = (TextView) findViewById(R.id.txtTime);
		// dateCreate is parsed as a long and turned into relative text by TimeUtils.timeAgo.
		String timeAg = TimeUtils.timeAgo(
				this, Long.parseLong(recordObj
						.getDateCreate()));
		txtTime.setText(timeAg);
		txtTime.setTypeface(VTApp.typeface);

		TextView txtlike = (TextView) findViewById(R.id.txtlike);

		txtlike.setTypeface(VTApp.typeface);

		TextView txtNghe = (TextView) findViewById(R.id.txtNghe);

		txtNghe.setTypeface(VTApp.typeface);
		holder.btnTheodoi = (Button) findViewById(R.id.btnTheodoi);
		
		// Users cannot follow themselves, so the button is hidden when the record belongs to the
		// logged-in account.
		if (recordObj.getAccountId()
				.equals(VTApp.gAccountId)) {
			holder.btnTheodoi.setVisibility(View.GONE);

		} else {
			holder.btnTheodoi.setVisibility(View.VISIBLE);
			holder.btnTheodoi.setOnClickListener(this);
		}
		// Without a token, the button shows the not-followed label. With a token, follower is
		// called with type 1 and checkfollow true. A 200 reply then marks the author as not
		// followed and sends a type 2 probe whose reply only re-enables the button. Any other
		// status marks the author as followed.
		if (VTApp.gToken == null || VTApp.gToken.equals("")) {
			isFollowed = false;
			holder.btnTheodoi.setText(getString(R.string.theo_doi));
		} else {

			follower(recordObj.getAccountId() , 1, true);
		}
		
		holder.txtNumberLike = (TextView) findViewById(R.id.txtNumberLike);
		holder.txtNumberLike.setText(Integer.toString(recordObj
				.getTotalLike()));
		holder.txtNumberLike.setTypeface(VTApp.typeface);
		holder.txtNumberReview = (TextView) findViewById(R.id.txtNumberReview);
		holder.txtNumberReview.setText(Integer.toString(recordObj
				.getTotalReview()));
		holder.txtNumberReview.setTypeface(VTApp.typeface);
		holder.likeRecord = (TextView) findViewById(R.id.likeRecord);
		holder.likeRecord.setOnClickListener(this);
		holder.likeRecord.setTypeface(VTApp.typeface);
		holder.likeRecord.setTextColor(Color.BLACK);
		// A non-zero like value shows the red heart and red text; zero shows the outline heart and
		// black text.
		if ( recordObj.getLike() != 0) {
			holder.likeRecord.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.mipmap.ic_heart_red), null,
					null, null);
			holder.likeRecord.setTextColor(Color.RED);
		} else {
			holder.likeRecord.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.mipmap.ic_heart), null,
					null, null);
			holder.likeRecord.setTextColor(Color.BLACK);
		}
		TextView commentRecord = (TextView) findViewById(R.id.commentRecord);
		commentRecord.setOnClickListener(this);
		commentRecord.setTypeface(VTApp.typeface);
		commentRecord.setTextColor(Color.BLACK);
		TextView shareRecord = (TextView) findViewById(R.id.shareRecord);
		shareRecord.setOnClickListener(this);
		shareRecord.setTypeface(VTApp.typeface);
		shareRecord.setTextColor(Color.BLACK);
		holder.txtReport = (TextView) findViewById(R.id.txtReport);
		holder.txtReport.setOnClickListener(this);
		holder.txtReport.setTypeface(VTApp.typeface);
		holder.txtReport.setTextColor(Color.BLACK);
		holder.imPlayPause = (ImageView) findViewById(R.id.imPlayPause);
		holder.imPlayPause.setOnClickListener(this);

		holder.sbPlay = (SeekBar) findViewById(R.id.sbPlay);
		// The seek happens only when the finger is released. Progress is in milliseconds because
		// onPrepared sets the bar's max to the video duration.
		holder.sbPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				holder.videoView.seekTo(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		holder.txtTotalTime = (TextView) findViewById(R.id.txtTotalTime);
		holder.videoView = (VideoView) findViewById(R.id.videoView);
		// On completion, playback stops and the position resets to 0, so the next play starts from
		// the beginning.
		holder.videoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						PauseSong();
						timePause = 0;
						holder.sbPlay.setProgress(0);
					}
				});
		// On prepare, the seek bar's max is set to the duration, the total time is shown, the
		// ticker starts after one second, and the spinner is hidden. From then on, buffering-start
		// and buffering-end info events show and hide the spinner. Returning false leaves the
		// event unhandled.
		holder.videoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						holder.sbPlay.setMax(holder.videoView.getDuration());
						holder.txtTotalTime.setText(TimeUtils
								.stringForTime(holder.videoView.getDuration()));
						holder.sbPlay.postDelayed(onEverySecond, 1000);

						bar.setVisibility(android.view.View.GONE);

						mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

							@Override
							public boolean onInfo(MediaPlayer mp, int what,
									int extra) {
								if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) 
				                    bar.setVisibility(android.view.View.VISIBLE);

								if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
									bar.setVisibility(android.view.View.GONE);
								}
								return false;
							}
						});

					}
				});
		PlaySong();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the video or the button toggles playback based on the record's playRecord flag.
		case R.id.videoView:
		case R.id.imPlayPause:
			if (recordObj.isPlayRecord() == true) {
				PauseSong();
			} else {
				PlaySong();
			}
			break;
		case R.id.imBack:
			finish();
			break;
		case R.id.imAvatarPlay:
			openUserOwner();
			break;
		// The label flips immediately, before the request is sent. checkfollow is false, so the
		// reply is handled by parseFolow on 200 or by the 110 branch.
		case R.id.btnTheodoi:  
			
			if (isFollowed==true) {
				holder.btnTheodoi.setText(getString(R.string.theo_doi));
				follower(recordObj.getAccountId(), 2, false);
				
			} else {
				holder.btnTheodoi.setText(getString(R.string.da_theo_doi));
				follower( recordObj.getAccountId(), 1, false);
			}
			break;
		case R.id.txtThuAm:
			gotoThuAm();
			break;
		case R.id.commentRecord:
			 gotoBinhLuan();
			break;
		case R.id.shareRecord:
			shareBanThu = new SunIvyShareDialog(PlayRecordActivity.this);
			shareBanThu.setContentShare(recordObj.getSongName(), recordObj.getId());
			shareBanThu.show();
			
			break;
		// The heart updates optimistically and the like flag changes before the request. Unlike
		// sends type 8 and posts an event with 0, while like sends type 5 and posts an event with
		// 1. likeRecord's reply can later revert the icon.
		case R.id.likeRecord:
			if ( recordObj.getLike() != 0) {
				// unlike
				Log.d("PlayRecordActivity", "Liked => Unlike");
				holder.likeRecord.setTextColor(Color.BLACK);
				holder.likeRecord
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.mipmap.ic_heart), null,
								null, null);
				recordObj.setLike(0);
				likeRecord(recordObj.getId() , 8, holder.likeRecord);
				EventBus.getDefault().post(new NotiLikeRecord(recordObj, mPosition, 0));
			} else {
				EventBus.getDefault().post(new NotiLikeRecord(recordObj, mPosition, 1));
				Log.d("PlayRecordActivity", "Like");
				holder.likeRecord.setTextColor(Color.RED);
				holder.likeRecord
						.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(
										R.mipmap.ic_heart_red), null,
								null, null);
				recordObj.setLike(1);
				 likeRecord(recordObj.getId() , 5, holder.likeRecord);
			}
	
			break;
		
		// Report uses type 4 with the report label; the reply turns the label red or black.
		case R.id.txtReport:
			likeRecord(recordObj.getId() , 4, holder.txtReport);
			break;
		}
	}

	/**
	 * The user's own avatar returns to MainActivity with KEY_FromUserOwner set and clears the
	 * activities above it, then finishes this one. Any other account opens UserOwnerActivity for
	 * that account id.
	 */
	private void openUserOwner() {
		if (  recordObj.getAccountId().equals( VTApp.gAccountId)   ) {
			Intent intent = new Intent(PlayRecordActivity.this, MainActivity.class);
			intent.putExtra("KEY_FromUserOwner", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(PlayRecordActivity.this, UserOwnerActivity.class);
			intent.putExtra("KEY_ACCOUNT_ID",  recordObj.getAccountId());
			startActivity(intent);
		}
	}

	/**
	 * Sends a like, unlike or report request, with types 5, 8 and 4 as sent from onClick. It
	 * returns "" when there is no token and "0" otherwise. The reply arrives later and never
	 * changes that value.
	 */
	private String likeRecord( final String recordId , final int type ,final TextView txtLike) {
		final String[] totalReview = { "0" };

		// Without a token, the heart is reset to unliked, the like flag is cleared and the login
		// screen opens. The optimistic update from onClick is undone.
		if (VTApp.gToken.equals("")) {
			holder.likeRecord.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.mipmap.ic_heart), null,
					null, null);
			recordObj.setLike(0);
			holder.likeRecord.setTextColor(Color.BLACK);
			gotoLogin();
			return "";
		} else {
			Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("recordId", recordId);
			postParam.put("type", String.valueOf(type));
			postParam.put("token", VTApp.gToken);
			postParam.put("comment", "");

			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
					"https://api.singapp.example/player/actionAllRecord", postParam,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

							Log.e("PlayRecordActivity", "response review : "
									+ response);

							String status = CommonActivity.parseString(
									response, "status");
							// For status "200", result.success decides the outcome. On success the
							// view keeps the requested state; on failure it shows the opposite
							// state. For example, type 5 with success false gives the outline
							// heart and a like value of 0, while type 4 becomes red on success and
							// black on failure.
							if (status.equals("200")) {
								boolean isLike;
								JSONObject result = CommonActivity
										.parseJSONObject(response, "result");
								isLike = CommonActivity.parseBoolean(result,
										"success");
								if (isLike) {
									if (type == 8) {
										txtLike.setCompoundDrawablesWithIntrinsicBounds(
												getResources().getDrawable(
														R.mipmap.ic_heart),
												null, null, null);
										recordObj.setLike(0);
										txtLike.setTextColor(Color.BLACK);
									}else if (type == 5) {
										txtLike.setCompoundDrawablesWithIntrinsicBounds(
												getResources()
														.getDrawable(
																R.mipmap.ic_heart_red),
												null, null, null);
										recordObj.setLike(1);
										txtLike.setTextColor(Color.RED);
									}else if (type == 4) {
										txtLike.setTextColor(Color.RED);
									}
									
								} else {
									if (type == 5) {
										txtLike.setCompoundDrawablesWithIntrinsicBounds(
												getResources().getDrawable(
														R.mipmap.ic_heart),
												null, null, null);
										recordObj.setLike(0);
										txtLike.setTextColor(Color.BLACK);
									}else if (type == 8) {
										txtLike.setCompoundDrawablesWithIntrinsicBounds(
												getResources()
														.getDrawable(
																R.mipmap.ic_heart_red),
												null, null, null);
										recordObj.setLike(1);
										txtLike.setTextColor(Color.RED);
									}else if (type == 4) {
										txtLike.setTextColor(Color.BLACK);
									}
									
								}

							} else if (status.equals("110")) {
								if (type == 5) {
									txtLike.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.mipmap.ic_heart_red),
											null, null, null);
									recordObj.setLike(1);
									txtLike.setTextColor(Color.RED);
								}else if (type == 4) {
									txtLike.setTextColor(Color.RED);
								}
								
								
							}else if (status.equals("90")) {
								if(type == 5){
									txtLike.setTextColor(Color.BLACK);
									txtLike.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(R.mipmap.ic_heart),
											null, null, null);
									recordObj.setLike(0);
								}else if (type == 8) {
									txtLike.setTextColor(Color.RED);
									txtLike.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(R.mipmap.ic_heart_red),
											null, null, null);
									recordObj.setLike(1);
								}else if (type == 4) {
									txtLike.setTextColor(Color.BLACK);
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("PlayRecordActivity", "VolleyError review : "
									+ error);
						}
					});
			// This tag differs from the one onStop cancels, so like and report requests still
			// complete after the activity stops.
			jsObjRequest.setTag("ZENROVAN_IDOL_REVIEW_RECORD");
			VTApp.mRequestQueue.add(jsObjRequest);
		}
		return totalReview[0];
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Sends a follow request of the given type. A null or empty token instead resets the state to
	 * not followed and opens login. Both the success and error callbacks re-enable the follow
	 * button.
	 */
	private void follower(final String accountId, final int type , final boolean checkfollow) {

		if ( VTApp.gToken == null || VTApp.gToken.equals("")) {
			isFollowed = false;
			holder.btnTheodoi.setText(getString(R.string.theo_doi));
			gotoLogin();
		} else {
			final Map<String, String> postParam = new HashMap<String, String>();
			postParam.put("token", VTApp.gToken);
			postParam.put("accountId", accountId);
			postParam.put("type", "" + type);
			CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST ,
					"https://api.singapp.example/player/followingAccount", postParam,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							holder.btnTheodoi.setEnabled(true);
							int status = CommonActivity.parseInt(response, "status");
							if (checkfollow == true) {
								if (type == 1) {
									if (status==200) {
										isFollowed = false;
										holder.btnTheodoi.setText(getString(R.string.theo_doi));
										follower(accountId, 2,  true);
									} else {
										isFollowed = true;
										holder.btnTheodoi.setText(getString(R.string.da_theo_doi));
									}
								}
								
							} else {
								// For a user click, 200 goes to parseFolow. A 110 reply sets the
								// state to the requested one: followed for type 1, not followed
								// for type 2. Other statuses leave the label set in onClick.
								if (status == 200 ) {
									parseFolow(response, accountId, type);
								} else if(status == 110 ){
									if (type == 1) {
										holder.btnTheodoi.setText(getString(R.string.da_theo_doi));
										isFollowed = true;
									} else if (type == 2) {
										isFollowed = false;
										holder.btnTheodoi.setText(getString(R.string.theo_doi));
									}
								}
							}


						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							holder.btnTheodoi.setEnabled(true);
						}
					});

			jsObjRequest.setTag("PlayRecordActivity");
			VTApp.mRequestQueue.add(jsObjRequest);
		}

	}

	/**
	 * When result.success is true, the state matches the request, and the local database adds the
	 * account for type 1 or removes it for type 2. When it is false, the state reverts to the
	 * opposite, and the database is left untouched.
	 */
	private void parseFolow(JSONObject response, String accountId, int type) {
		JSONObject result = CommonActivity.parseJSONObject(response, "result");
		boolean status = CommonActivity.parseBoolean(result, "success");
		DatabaseHandler dbHandler = new DatabaseHandler(getApplicationContext());
		if (status == true) {
			getResources().getString(R.string.follow_success);
			if (type == 1) {
				isFollowed = true;
				dbHandler.addAccountFolow(accountId);
				holder.btnTheodoi.setText(getString(R.string.da_theo_doi));
			} else if (type == 2) {
				isFollowed = false;
				dbHandler.deleteAccountFollow(accountId);
				holder.btnTheodoi.setText(getString(R.string.theo_doi));
			}

		} else {
			getResources().getString(R.string.fail_change);
			if (type == 1) {
				isFollowed = false;
				holder.btnTheodoi.setText(getString(R.string.theo_doi));
			} else if (type == 2) {
				isFollowed = true;
				holder.btnTheodoi.setText(getString(R.string.da_theo_doi));
			}
		}
	}

	/**
	 * Looks up the record's song. Only status "200" continues to convertRespones; "97", other
	 * statuses and network errors do nothing. The request carries the tag onStop cancels, so a
	 * pending reply is dropped once the activity stops.
	 */
	private void gotoThuAm() {
		Map<String, String> postParam = new HashMap<String, String>();
		postParam.put("songId",recordObj.getSongId());
		postParam.put("appid", "YOUR_APP_ID");

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST,
				"http://api.singapp.example/thuam/getSong", postParam,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response.getString("status");
							switch (status) {
							case "200":
								convertRespones(response);
								break;
							case "97":
								break;
							}
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		jsObjRequest.setTag("PlayRecordActivity");
		VTApp.mRequestQueue.add(jsObjRequest);
	}
	/**
	 * Opens FacebookCommentActivity with the record id, song name and account id.
	 */
	private void gotoBinhLuan() {
		
		Intent intent = new Intent(this , FacebookCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("RECORD_ID", recordObj.getId());
		bundle.putString("SONG_NAME", recordObj.getSongName());
		bundle.putString("ACCOUNT_ID" , recordObj.getAccountId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Stores the song name in a field, because sing and the download completion both need it
	 * later. An empty or missing metadata URL shows a toast instead of starting the sing flow.
	 */
	private void convertRespones(JSONObject response) {
		try {
			JSONObject jsonObject = response.getJSONObject("result");
			int songId = CommonActivity.parseInt(jsonObject, "id");
			songName = CommonActivity.parseString(jsonObject, "name");
			String metadata = CommonActivity.parseString(jsonObject, "metadata");
			if (metadata != null && !metadata.equals("")) {
				sing(songId, metadata);
			} else {
				CommonActivity.showToast(this,
						getString(R.string.song_no_data));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}
	/**
	 * Saves the song id and name through CommonActivity.putString, then shows the non-cancelable
	 * loading dialog. For song id 42, an existing folder ".../42" is reused; otherwise the
	 * metadata is downloaded with type 3 into workDir under the name "42". Without a network
	 * connection, any open dialog is dismissed and a toast is shown.
	 */
	private void sing(int songId, String urlMetaData) {
		if (CommonActivity.isNetworkConnected(this)) {
			CommonActivity.putString("SONG_ID_THU_AM", String.valueOf(songId));
			CommonActivity.putString("ZENROVAN_IDOL_NAME_SONG_SAVE",
					songName);
			showProgressDialog();
			String filedataZip = Environment.getExternalStorageDirectory()
					+ "/Pepsi KaraIdol Song" + "/" + songId;
			File file = new File(filedataZip);
			if (file.exists()) {
				pushSongToSDK(filedataZip, songName);
			} else {
				downloadFileFromURL = new DownloadFileFromURL(this, this,
						urlMetaData, 3, workDir, String.valueOf(songId));
				downloadFileFromURL.execute();
			}
		} else {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			CommonActivity.showToast(this,
					getString(R.string.no_network));
			
		}

	}

	/**
	 * Only type 3 downloads are used, and only when that download was not cancelled.
	 */
	@Override
	public void onTaskCompleted(String pathData , int type) {
		switch (type) {
		case 3:
			if (!downloadFileFromURL.isCancelled()) {
				pushSongToSDK(pathData, songName);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Expects files named "m" and "b" inside the folder; for example, ".../42" must hold
	 * ".../42/m" and ".../42/b". When both exist, PushSong receives pDialog along with the files.
	 * A missing file or an empty path dismisses the dialog here, and the missing-file case also
	 * shows a toast.
	 */
	private void pushSongToSDK(String pathData, String nameSong) {
		if (pathData != null && !pathData.equals("")) {
			File fileAudio;
			File fileData;
			String mAudio = pathData + "/m";
			String mData = pathData + "/b";
			fileAudio = new File(mAudio);
			fileData = new File(mData);
			if (fileAudio.exists() && fileData.exists()) {
				PushSong pushSong = new PushSong(this, fileAudio, fileData,
						nameSong, pDialog);
				pushSong.pushSongData();
			} else {
				pDialog.dismiss();
				CommonActivity.showToast(this,
						getString(R.string.song_is_inavlid));
			}
		} else {
			pDialog.dismiss();
		}
	}

	/**
	 * Each call creates a new dialog and replaces the pDialog reference.
	 */
	private void showProgressDialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loading_song));
		pDialog.setCancelable(false);
		if (!pDialog.isShowing()) {
			pDialog.show();
		}
	}

	/**
	 * Sets the global minTimeReview to the minimum view time of the program whose id matches the
	 * record's; with no match, the previous global value stays. One run is then scheduled after
	 * that many seconds, for example 30, and it calls review with type 7 only when the network is
	 * up. Leaving before the delay cancels the call, via onStop.
	 */
	private void schedulerReview(final Recorder recorder){
		int len = VTApp.listPrograms.size();
		for (int i = 0; i < len; i++) {
			if(recorder.getProgramId() == VTApp.listPrograms.get(i).getId()){
				VTApp.minTimeReview = VTApp.listPrograms.get(i).getMinViewTime(); 
			}
		}
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(new Runnable() {

		
			@Override
			public void run() {
				Log.d("PlayRecordActivity", "schedulerReview run() ");
				if (CommonActivity.isNetworkConnected(PlayRecordActivity.this)) {
					CommonActivity
							.review(recorder.getId(), 7, holder.txtNumberReview);
				}
			}
		}, VTApp.minTimeReview,
				TimeUnit.SECONDS);
	}

	/**
	 * Stops the pending review and cancels requests tagged "PlayRecordActivity", which are the
	 * follow and song-lookup calls. schedulerReview runs only from onCreate, so it is not
	 * rescheduled after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdownNow();
		}
		VTApp.mRequestQueue.cancelAll("PlayRecordActivity");
	}

	/**
	 * Every result is passed to the share dialog first. For request 8001 with data, RESULT_OK goes
	 * to getDataFromSdk, which leaves the message empty, so no toast appears. Any other result
	 * uses huyHat's message, and a single Toast instance is reused for it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(shareBanThu != null){
			shareBanThu.FBActive(requestCode, resultCode, data);
		}
		if (requestCode == 8001
				&& data != null) {
			String toastMessage = "";
			if (resultCode == RESULT_OK) {
				getDataFromSdk(data);
			} else {
				toastMessage = huyHat(data);
			}
			if (toastMessage != null && toastMessage.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT);
				} else {
					toast.setText(toastMessage);
				}
				toast.show();
			}
		}
	}

	/**
	 * keyExtraResultCode values 1 and 2 map to fixed messages. Any other value, including the
	 * default -1, returns "", so no toast is shown.
	 */
	private String huyHat(Intent data) {
		String toastMessage = "";
		switch (data.getIntExtra("keyExtraResultCode", -1)) {
		case 1:
			toastMessage = "Hát không đủ";
			break;
		case 2:
			toastMessage = "Hủy hát";
			break;
		}
		return toastMessage;
	}

	/**
	 * The float score is multiplied by 100 and truncated, so 0.873 becomes 87. totalTime is
	 * divided by 1000 in integer math before the check, so 185000 becomes 185. Only the program
	 * matching VTApp.programId is checked; the time check runs first, then the score check.
	 * Passing both opens SaveRecordActivity and prunes the download folder, while finding no
	 * matching program does nothing.
	 */
	private void getDataFromSdk(Intent data) {
		boolean isWithVideoRecording = data.getBooleanExtra(
				"keyExtraIsWithVideoRecording", false);
		String userMixFilePath = data.getStringExtra("keyExtraMixFilePath");
		int score = (int) (data.getFloatExtra("keyExtraTotalScore", 0) * 100.0);
		int pepsipoint = data.getIntExtra("keyExtraPepsiPoints", 0);
		int totalTime =data.getIntExtra("keyExtraSongDurationSec", 0);
		int totalRecodingTime=  data.getIntExtra("keyExtraTotalRecordingDurationSec", 0);
		int singableRecodingTime=  data.getIntExtra("keyExtraSingableRecordingDurationSec", 0);
		
		
		new StringBuilder().append("Singing completed, score=").append(score).append(", with")
				.append(isWithVideoRecording ? " " : "out ")
				.append("video recording, userMixFilePath=")
				.append(userMixFilePath).toString();
		Log.d("PlayRecordActivity", "goToSaveRecord() :score= "+score+", totalTime = "+totalTime+", totalRecodingTime = "+ totalRecodingTime+", singableRecodingTime = "+singableRecodingTime);
		
		int len = VTApp.listPrograms.size();
		for (int i = 0; i < len; i++) {
			if (VTApp.programId == VTApp.listPrograms.get(i).getId()) {
				if (totalTime / 1000 < VTApp.listPrograms.get(i).getMin_time()) {
					dialogTrySing(  getString(R.string.notify_total_time_record) );
				} else if (score < VTApp.listPrograms.get(i).getMin_score()) {
					dialogTrySing( getString(R.string.notify_Score));
					
				} else {
					goToSaveRecord(score, isWithVideoRecording, userMixFilePath , pepsipoint);
					deleteRecursive();

				}

			}
		}
	}
	/**
	 * Shows a non-cancelable alert whose only action is an OK button that closes it.
	 */
	private void dialogTrySing( String message){
	    AlertDialog.Builder builder = new AlertDialog.Builder(PlayRecordActivity.this);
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
	 * When the download folder holds more than 10 entries, only the entry at index 10 of listFiles
	 * is removed, so 12 entries become 11. listFiles has no guaranteed order. A directory entry is
	 * emptied one level deep before being deleted.
	 */
	private void deleteRecursive() {
		String pathSong = Environment.getExternalStorageDirectory()
				+ "/Pepsi KaraIdol Song";
		File fileOrDirectory = new File(pathSong);
		if (fileOrDirectory.isDirectory()) {
			File[] file = fileOrDirectory.listFiles();
			int arraySize = file.length;
			if (arraySize > 10) {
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
						child.delete();
					} else {
						child.delete();
					}
				}
			}
		}
	}

	/**
	 * The int score is widened to a float when passed, so SCORE arrives as a float extra.
	 */
	private void goToSaveRecord(float score, boolean isWithVideoRecording, String userMixFilePath, int pepsipoint) {
		CommonActivity.getString("SONG_ID_THU_AM");
		Intent intent = new Intent(PlayRecordActivity.this,
				SaveRecordActivity.class);
		intent.putExtra("SCORE", score);
		intent.putExtra("PEPSI_POINT", pepsipoint);
		intent.putExtra("IS_VIDEO_RECORD", isWithVideoRecording);
		intent.putExtra("USER_MIX_FILE_PATH", userMixFilePath);
		startActivity(intent);
	}
	
	/**
	 * Restarts playback from timePause each time the activity comes to the foreground, for example
	 * after returning from comments or login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		PlaySong();
	}

	/**
	 * Stops playback so the position is saved before another screen covers this one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PauseSong();
	}

	/**
	 * The cover image is hidden only when the video field contains "1". Setting the URI on every
	 * call re-prepares the media, so onPrepared fires again and restarts the ticker and spinner
	 * handling. seekTo(timePause) comes before start so playback resumes at the saved position.
	 */
	private void PlaySong() {
		if (recordObj.getVideo().contains("1")) {
			holder.imVideo.setVisibility(View.GONE);
		}
		holder.videoView.setVisibility(View.VISIBLE);
		bar.setVisibility(ProgressBar.VISIBLE);
		holder.imPlayPause.setImageResource(R.mipmap.ic_pause);
		holder.videoView.setMediaController(null);
		holder.videoView.setZOrderOnTop(true);
		holder.videoView.requestFocus();
		holder.videoView.setVideoURI(Uri.parse(recordObj.getLinkRecord()));
		holder.videoView.seekTo(timePause);
		holder.videoView.start();
		recordObj.setPlayRecord(true);
	}

	/**
	 * The position is saved only while the video is playing, so pausing again or pausing after
	 * completion keeps the earlier value. stopPlayback releases the player, which is why PlaySong
	 * always sets the URI again.
	 */
	private void PauseSong() {
		if (holder.videoView.isPlaying()) {
			timePause = holder.videoView.getCurrentPosition();
			holder.sbPlay.setProgress(timePause);
		}
		holder.videoView.setVisibility(View.GONE);
		holder.imVideo.setVisibility(View.VISIBLE);
		holder.imPlayPause.setImageResource(R.mipmap.ic_play);
		holder.videoView.stopPlayback();
		recordObj.setPlayRecord(false);
	}

}
