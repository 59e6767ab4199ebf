/*
 * Streams one audio link at a time through a MediaPlayer and reports its state to the UI by
 * broadcasts. Start commands carry extras: either a pause/resume toggle for the current link, or a
 * new link that resets the player and starts an asynchronous prepare, after which onPrepared
 * starts playback. While playing, a Handler loop broadcasts position and duration every 500 ms.
 * Phone-call and headset-plug listeners pause and resume playback through the shared flags
 * isPaused, isPausedInCall, isStop and isPrepared. Completion or a start without extras stops the
 * player and the service.
 */
package com.vn.zenrovan.sevice;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.common.StringUtils;
import com.vn.zenrovan.helper.DataHelper;

import java.io.IOException;

public class Mp3PlayerService extends Service implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

	// media sound
	private MediaPlayer mediaPlayer;
	/**
	 * Compared with each incoming link to tell a pause/resume toggle apart from a new track.
	 */
	private String currentAudioLink;
	/**
	 * Set whenever the service itself pauses (call, headset unplug or pause command); the resume
	 * paths restart playback only while it is true.
	 */
	private boolean isPausedInCall = false;
	/**
	 * Last "pause" value sent in a start command; while true, call end and headset plug do not
	 * resume playback.
	 */
	private boolean isPaused = false;
	private static int songEnded = 0;
	private String name;
	private final Handler handler = new Handler();

	int mediaPosition;
	/**
	 * Duration in milliseconds, refreshed only while playing.
	 */
	int mediaMax;

	/**
	 * 1 lets a resume happen, 0 forces a pause; it starts at 1, so no headset broadcast is needed
	 * before playback can resume.
	 */
	private int headsetSwitch = 1;

	private IBinder mBinder = new MusicPlayerBinder();

	private boolean isStop = false, isPrepared = false;

	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneStateListener;

	/* SEND BROADCAST TO MAIN ACTIVITY TO DISPLAY */
	// Declare intent
	Intent bufferIntent, seekIntent, stateIntent;

	/***** Method for Seekbar, timer *******/
	// Periodically broadcasts the playback position
	private Runnable sendUpdatesToUI = new Runnable() {
		// Reposts itself, so the loop runs until removeCallbacks; setupHandler removes before
		// posting so only one chain is queued.
		public void run() {
			Log.d("Mp3PlayerService", "entered sendUpdatesToUI || isPrepared: " + isPrepared);
			LogMediaPosition();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public void onCreate() {
		initMediaPlayer();
		// Initialize intent
		stateIntent = new Intent(
				"vipmobi.net.zinzin.state.pepsi");
		// The three intents are reused for every broadcast, so each send overwrites its key:
		// state_media is 0 stop, 2 pause, 3 play; buffering is 1 loading, 0 ready, 2 reset.
		bufferIntent = new Intent(
				"vipmobi.net.zinzin.broadcastbuffer.pepsi");
		seekIntent = new Intent(
				"vipmobi.net.zinzin.seekprogress.pepsi");
		// Registered once here and removed in onDestroy; the seek receiver is instead registered
		// on each start command.
		registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		// Listeners
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.reset();
	}

	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start without extras, such as a system restart with a null intent, stops playback and
		// the service and returns before registering anything.
		if (intent == null || intent.getExtras() == null) {
			stopMediaAndService();
		}

		if (intent == null || intent.getExtras() == null)
			return Service.START_NOT_STICKY;

		Bundle bundle = intent.getExtras();
		registerReceiver(broadcastReceiver, new IntentFilter(
				"vn.sunivy.pepsi.store"));

		// The listener of an earlier start is replaced, so it stops listening first.
		if (phoneStateListener != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Off-hook and ringing pause and mark isPausedInCall; back at idle, playback
				// resumes only if the user had not paused.
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					if (mediaPlayer != null && !isPaused && isPausedInCall) {
						isPausedInCall = false;
						playMedia();
						// send broadcast to main
						Bundle bundle = new Bundle();
						bundle.putInt("state_media", 3);
						stateIntent.putExtras(bundle);
						sendBroadcast(stateIntent);
					}
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
				case TelephonyManager.CALL_STATE_RINGING:
					if (mediaPlayer != null && !isPaused) {
						pauseMedia();
						isPausedInCall = true;
						// send broadcast to main
						Bundle bundle = new Bundle();
						bundle.putInt("state_media", 2);
						stateIntent.putExtras(bundle);
						sendBroadcast(stateIntent);
					}
					break;
				}
			}
		};

		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		String audioLink = bundle.getString("LINK_PLAY_AUDIO");
		// Example: the same link with pause=true calls pauseMusic; a different link goes to the
		// else branch and loads it as a new track even if "pause" is present.
		if (bundle.containsKey("pause")
				&& (StringUtils.isNull(audioLink) || audioLink.equals(currentAudioLink))) {
			isPaused = bundle.getBoolean("pause");

			if (isPaused) {
				pauseMusic();
			} else {
				playMusic();
			}
		} else {
			currentAudioLink = audioLink;
			name = bundle.getString("NAME_SONG");

			// Reset returns the player to idle, where setDataSource is allowed; isPlaying is then
			// false, so this branch runs.
			mediaPlayer.reset();
			if (!mediaPlayer.isPlaying()) {
				isStop = false;
				isPrepared = false;
				try {
					mediaPlayer.setDataSource(currentAudioLink);
					sendBufferingBroadcast();
					// Returns at once; buffering "1" goes out before it and "0" from onPrepared
					// once the stream is ready.
					mediaPlayer.prepareAsync();
					
				} catch (IllegalArgumentException e1) {
					
				} catch (IllegalStateException e1) {
					
				} catch (IOException e1) {
					
				}
				try {
					cancelNotification();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (!isStop) {
					
				}
			}
		}

		return Service.START_NOT_STICKY;
	}

	private void pauseMusic() {
		if (mediaPlayer != null) {
			// isStop also keeps a still-pending prepare from starting in onPrepared.
			isStop = true;
			pauseMedia();
			isPausedInCall = true;

			Bundle bundle = new Bundle();
			bundle.putInt("state_media", 2);
			stateIntent.putExtras(bundle);
			sendBroadcast(stateIntent);
			handler.removeCallbacks(sendUpdatesToUI);
		}
	}

	private void playMusic() {
		// Resumes only what pauseMusic or another service pause left marked, so a resume without
		// an earlier pause does nothing.
		if (mediaPlayer != null && isPausedInCall) {
			isStop = false;
			isPausedInCall = false;
			playMedia();

			Bundle bundle = new Bundle();
			bundle.putInt("state_media", 3);
			stateIntent.putExtras(bundle);
			sendBroadcast(stateIntent);

			handler.postDelayed(sendUpdatesToUI, 500);
			
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// set flag isPrepared true
		isPrepared = true;
		// isStop set while preparing means a pause arrived first, so the player stays prepared
		// instead of started; playMedia starts it on resume.
		if (!isStop) {
			if (mp == null) {
				isPrepared = false; 
			} else {
				isPrepared = true; // set flag isPrepared true
				sendBufferCompleteBroadcast();
				 //send success request setDataSource and call playMedia
				playMedia();
				// Starts the position broadcasts only after playback has begun.
				setupHandler();
			}
		}
		
	}

	public void playMedia() {
		isStop = false;
		// Before onPrepared the player can't start; onPrepared starts it, as isStop is now false.
		if (isPrepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();

			// send state singing from STOP/PAUSE to PLAY
			Bundle bundle = new Bundle();
			bundle.putInt("state_media", 3);
			stateIntent.putExtras(bundle);
			sendBroadcast(stateIntent);

		}
	}

	private void setupHandler() {
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, 500);
	}

	private void LogMediaPosition() {
		Log.d("Mp3PlayerService", "entered LogMediaPosition ||: mediaPlayer :" );
		// While paused nothing is sent, so the UI keeps the last position it got.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPosition = mediaPlayer.getCurrentPosition();
			mediaMax = mediaPlayer.getDuration();

			seekIntent.putExtra("counter", String.valueOf(mediaPosition));
			seekIntent.putExtra("mediamax", String.valueOf(mediaMax));
			seekIntent.putExtra("song_ended", String.valueOf(songEnded));
			seekIntent.putExtra("Is_Prepared", isPrepared);
			// Whole minutes and seconds with no zero padding: 185000 ms gives 185 s, sent as
			// "3:5".
			seekIntent.putExtra("totalSong", (mediaMax / 1000 / 60) + ":"
					+ ((mediaMax / 1000 % 60)));
			seekIntent
					.putExtra("currentSong", (mediaPosition / 1000 / 60) + ":"
							+ ((mediaPosition / 1000 % 60)));

			sendBroadcast(seekIntent);
		}
	}

	public void updateSeekPos(Intent intent) {
		// A missing extra seeks to 0; requests arriving while not playing are ignored.
		int seekPos = intent.getIntExtra("seekpos", 0);
		if (mediaPlayer.isPlaying()) {
			handler.removeCallbacks(sendUpdatesToUI);
			mediaPlayer.seekTo(seekPos);
			setupHandler();

		}
	}

	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		boolean mHeadsetConnected = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.hasExtra("state")) {
				// Only a change of plug state flips headsetSwitch, but the switch below runs on
				// every broadcast, so a repeated unplug broadcast pauses again.
				if (mHeadsetConnected && intent.getIntExtra("state", 0) == 0) {
					mHeadsetConnected = false;
					headsetSwitch = 0;
				} else if (!mHeadsetConnected
						&& intent.getIntExtra("state", 0) == 1) {
					mHeadsetConnected = true;
					headsetSwitch = 1;
				}
			}
			switch (headsetSwitch) {
			case 0:
				if (mediaPlayer != null && !isPaused) {
					pauseMedia();
					isPausedInCall = true;
				}
				break;
			case 1:
				if (mediaPlayer != null && !isPaused && isPausedInCall) {
					isPausedInCall = false;
					playMedia();
				}
				break;
			}
		}
	};

	// Receives seek requests
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Get extra data included in the Intent
			updateSeekPos(intent);
		}
	};

	private void stopMediaAndService() {
		stopMedia();
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isStop = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		if (phoneStateListener != null) {
			telephonyManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}

		cancelNotification();
		unregisterReceiver(headsetReceiver);
		handler.removeCallbacks(sendUpdatesToUI);
		// The seek receiver exists only if a start command carried extras, so unregistering can
		// throw and is caught.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Log.d("Exception", "do not registerReceiver :" + e);
		}
		handler.removeCallbacks(sendUpdatesToUI);
		// Tells the UI to reset its play/stop control once the service is gone.
		resetButtonPlayStopBroadcast();

	}

	/* SEND BROADCAST TO MAIN ACTIVITY TO DISPLAY */
	// Start sending broadcast
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		sendBroadcast(bufferIntent);
	}

	// Send broadcast when buffering ended
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}

	/* reset button broadcast */
	private void resetButtonPlayStopBroadcast() {
		bufferIntent.putExtra("buffering", "2");
		sendBroadcast(bufferIntent);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returning false leaves info events unhandled.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Playback restarts only if the player is prepared, because playMedia checks isPrepared.
		if (!mediaPlayer.isPlaying()) {
			playMedia();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Toast.makeText(this, getString(R.string.media_error_not_valid),
					Toast.LENGTH_SHORT).show();
			break;
		}
		// Returning false makes MediaPlayer call onCompletion, which stops the player and the
		// service.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// send state Stop
		Bundle bundle = new Bundle();
		bundle.putInt("state_media", 0);
		stateIntent.putExtras(bundle);
		sendBroadcast(stateIntent);
		// Clears the play flag on the song held by the app-wide helper, if any.
		DataHelper dataHelper = VTApp.getDataHelper();
		if (dataHelper != null && dataHelper.getSongObj() !=  null) {
			dataHelper.getSongObj().setPlaySong(false);
		}
		stopMedia();
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent binIntent) {
		return mBinder;
	}

	/**
	 * Carries no methods, so a bound client gets no handle on the player.
	 */
	public class MusicPlayerBinder extends Binder {
	}

	public void pauseMedia() {
		// Set even when not playing, so a prepare still pending is not started in onPrepared.
		isStop = true;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();

			// send state singing from PLAY to PAUSE
			Bundle bundle = new Bundle();
			bundle.putInt("state_media", 2);
			stateIntent.putExtras(bundle);
			sendBroadcast(stateIntent);
		}
	}

	public void stopMedia() {
		// Only a playing player is stopped and reported; a paused one is left as is and sends no
		// stop state.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();

			// send state singing from PLAY/PAUSE to STOP
			Bundle bundle = new Bundle();
			bundle.putInt("state_media", 0);
			stateIntent.putExtras(bundle);
			sendBroadcast(stateIntent);
		}
	}

	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		try {
			// Cancels notification id 1; errors are printed and ignored.
			manager.cancel(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
