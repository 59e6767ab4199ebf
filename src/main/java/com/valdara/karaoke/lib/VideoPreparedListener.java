/*
 * When the video player is prepared, starts the engine's mixer along with the VideoView. An
 * IOException only shows a long toast and leaves the engine state unchanged.
 */
package com.valdara.karaoke.lib;

import android.media.MediaPlayer;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final KaraokeEngineImpl owner;
	final VideoView view;

	VideoPreparedListener(KaraokeEngineImpl owner, VideoView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			owner.mixer.startWithVideo(view);
		} catch (IOException ex) {
			Toast.makeText(view.getContext(), "Sorry. The recording could not start.", Toast.LENGTH_LONG).show();
		}
	}
}
