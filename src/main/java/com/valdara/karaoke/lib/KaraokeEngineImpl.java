/*
 * Runs one karaoke session as a state machine over ascending int constants, so range checks such
 * as state < SINGING depend on their order. init configures Native, the mixer and Storage.
 * loadSingSession or loadSingSessionSplit extracts a zip, starts the native session and converts
 * audio, and selectSingers, then startSinging or startPlayback, begin an attempt. pause and resume
 * toggle the paused states, finishAttempt and the two callbacks end an attempt, endSinging drops
 * the loaded session and stop resets everything. Out-of-state calls to the checked methods return
 * quietly or with -1, 0 or null.
 */
package com.valdara.karaoke.lib;

import android.content.Context;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class KaraokeEngineImpl implements KaraokeEngine, SessionStopper, Listener {

	/**
	 * These are ordered by progress through a session and compared with < and <=, so a new state
	 * needs a value in the right slot; APU_INITIALISED <= state < SINGING covers both 300 and 400.
	 */
	private static final int INITIALISED = 100;
	private static final int CUSTOMIZATION_DONE = 200;
	private static final int APU_INITIALISED = 300;
	private static final int SINGERS_SELECTED = 400;
	private static final int SINGING = 500;
	private static final int SING_PAUSED = 600;
	private static final int SING_TEMP_PAUSED = 700;
	private static final int SING_TEMP_PAUSED2 = 800;

	/**
	 * Only INITIALISED lets init run, and stop returns here, so init must be repeated before
	 * another load.
	 */
	private int state = INITIALISED;
	private String song_title;
	private String tp_path_key;
	private File guide_file1, guide_file2, sung_file1, sung_file2, mix_file;
	private boolean singers_selected = false;
	private int ldur_sms;
	private int total_ms;
	private int nsingers;
	private List singers = null;

	/**
	 * Package-visible so VideoPreparedListener can start it; it is given this engine, which
	 * implements SessionStopper and Listener.
	 */
	ScoringSession mixer = new ScoringSession(this);

	/**
	 * Does nothing below SINGING. Native.stopSingAttempt runs only when deassignMix is true and
	 * the state is SINGING or SING_TEMP_PAUSED, so from SING_PAUSED or SING_TEMP_PAUSED2 only the
	 * mixer stops.
	 */
	private void endAttempt(boolean deassignMix) {
		if (state < SINGING)
			return;

		mixer.stop();

		if (deassignMix && (SINGING == state || SING_TEMP_PAUSED == state)) {
			Native.stopSingAttempt();
		}

		state = singers_selected ? SINGERS_SELECTED : APU_INITIALISED;
	}

	@Override
	public int generateMix(boolean modflag) throws Exception {

		// Waits for the mixer: after ten 50 ms sleeps, about half a second, the eleventh failed
		// isReady check throws. An interrupt is only printed.
		for (int n = 10; !mixer.isReady();) {
			if (--n < 0)
				throw new Exception("Exception occured while generating audio mix.");
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		int[] pathMixLenMs = new int[] { 0 };
		Native.initUserMix(mix_file.getAbsolutePath(),
				Storage.getUserMixVideoFile().getAbsolutePath(), Storage.getUserMixMetadataFile().getAbsolutePath(), Storage.getUserMixFile().getAbsolutePath(), modflag,
				(float) (mixer.getGain() * 0.01), pathMixLenMs);
		return pathMixLenMs[0];
	}

	@Override
	public long startPlayback(VideoView videoView) {
		// Only from SINGERS_SELECTED: starts a native attempt and loads guide_file1, which
		// loadSingSession sets. Recording starts in VideoPreparedListener once the player is
		// prepared. Returns wall-clock ms, or -1.
		long timestamp = -1;
		if (SINGERS_SELECTED == state) {
			Native.startNewSingAttempt();
			videoView.setVideoPath(guide_file1.getAbsolutePath());
			videoView.setOnPreparedListener(new VideoPreparedListener(this, videoView));
			state = SINGING;
			timestamp = System.currentTimeMillis();
		}

		return timestamp;
	}

	@Override
	public void stop() {
		if (INITIALISED == state)
			return;

		// Running and paused cases stop the mixer, then fall through to endSinging, which ends the
		// native session.
		switch (state) {
			case INITIALISED:
				break;
			case CUSTOMIZATION_DONE:
				break;
			case SINGING:
			case SING_PAUSED:
			case SING_TEMP_PAUSED:
			case SING_TEMP_PAUSED2:
				mixer.stop();
			case APU_INITIALISED:
			case SINGERS_SELECTED:
				endSinging();
				break;
		}

		state = INITIALISED;
	}

	@Override
	public void setMicGain(float value) {
		// Clamps to 0..100, then maps linearly onto 31..100: 0 gives 31, 50 gives 65.5, 100 gives
		// 100.
		if (value < 0)
			value = 0.0f;
		else if (100.0f < value)
			value = 100.0f;

		value = (0.69f * value) + 31;

		mixer.setGain(value);
	}

	@Override
	public void init(Context context, String workingDirPath) {
		if (INITIALISED != state)
			return;

		int[] file_rec_fs = new int[] { 16000,/* fs */16/* nbits */, 1 };
		// Native returns the sampling rate and record buffer size here for the mixer.
		int[] sample_rate_buff_size = new int[2];
		Native.init(context, file_rec_fs, sample_rate_buff_size);

		int audioFileSamplingRate = sample_rate_buff_size[0];
		int rec_buffer_size = sample_rate_buff_size[1];

		mixer.configure(audioFileSamplingRate, rec_buffer_size);
		Storage.init(context, workingDirPath);

		ApuListenerDelegater.setSessions(this, mixer);

		state = CUSTOMIZATION_DONE;
	}

	@Override
	public void writeRecordingMetadata(String filename1) throws Exception {
		int assgn_status = Native.writeRecentTpeToFile(filename1);
		if (assgn_status != 0) {
			throw new Exception("Error occured while generating recording metadata");
		}
	}

	@Override
	public void doUserMix(String filename1, int v1_start_ms, int v1_end_ms,
			boolean offsetF) throws Exception {
		Native.doUserMix(filename1, v1_start_ms, v1_end_ms,
				offsetF);
	}

	@Override
	public void loadSingSession(String filename1, String zipFileUri,
			IApuListener.Progress progressListener, IApuListener apuListener) throws Exception {
		// Ignored before init and from SINGING up; from APU_INITIALISED or SINGERS_SELECTED a new
		// load replaces the session.
		if (state < CUSTOMIZATION_DONE || SINGING <= state)
			return;

		File config_file = new File(filename1);
		if (!config_file.exists()) {
			throw new FileNotFoundException("Specified file " + filename1
					+ " does not exists");
		}

		File zipFile = new File(zipFileUri);
		if (!zipFile.exists()) {
			throw new FileNotFoundException("Specified file " + zipFileUri
					+ " does not exists");
		}

		ApuListenerDelegater.setListener(apuListener);

		byte[] buffer = new byte[16384];
		// tp_path_key and mix_file both name the track file that the sung audio is converted into,
		// which startSinging and generateMix then use.
		tp_path_key = Storage.getTrackFile().getAbsolutePath();
		guide_file1 = Storage.getGuideVideoFile();
		sung_file1 = Storage.getSungFile();
		mix_file = Storage.getTrackFile();

		try {
			// total uncompressed size of the entries

			long unzippedSize = 0;
			// The first pass reads only entry headers, totalling the uncompressed size used as the
			// progress denominator; the archive is then reopened for copying.
			ZipInputStream input = new ZipInputStream(new FileInputStream(
					zipFile));

			ZipEntry entry;
			while (null != (entry = input.getNextEntry())) {
				unzippedSize += entry.getSize();
				input.closeEntry();
			}

			input.close();

			input = new ZipInputStream(new FileInputStream(zipFileUri));

			FileOutputStream output;
			int sampleCount;
			long unzippedBytes = 0;

			while (null != (entry = input.getNextEntry())) {

				String entryName = entry.getName();

				// Entry "gk" goes to the guide file and "k" goes to the sung file; others are skipped.
				if ("gk".equalsIgnoreCase(entryName)) {
					output = new FileOutputStream(guide_file1);
				} else if ("k".equalsIgnoreCase(entryName)) {
					output = new FileOutputStream(sung_file1);
				} else {
					output = null;
				}

				// Skipped entries are still read, so progress follows every byte: 8 MB of 16 MB
				// reports 0.425, and extraction spans 0 to 0.85.
				while (0 < (sampleCount = input.read(buffer))) {
					if (null != output)
						output.write(buffer, 0, sampleCount);
					unzippedBytes += sampleCount;
					progressListener.onProgress(0.85 * unzippedBytes
							/ unzippedSize);
				}

				input.closeEntry();
				if (null != output)
					output.close();
			}

			input.close();

		} catch (Exception ex) {
			throw new IOException("Could not extract " + zipFileUri, ex);
		}


		// Native fills these: durations hold total ms, ldur_sms and the singer count, and names
		// and ids have room for two singers.
		int[] durationsStatsMs = new int[3];
		String[] singers_name_arr = new String[2];
		int[] singers_id_arr = new int[2];
		String[] meta_infos = new String[1];

		int load_status = Native.initSingSession(config_file
				.getAbsolutePath(), durationsStatsMs, singers_name_arr,
				singers_id_arr, meta_infos);
		if (load_status != 0) {
			throw new Exception(
					"Could Not initialise APU. Error code:" + load_status);
		}
		AudioCodec.convert(sung_file1.getAbsolutePath(), tp_path_key,
				new ExtractProgressListener(this, progressListener));

		total_ms = durationsStatsMs[0];
		ldur_sms = durationsStatsMs[1];
		nsingers = durationsStatsMs[2];
		song_title = meta_infos[0];
		singers = new ArrayList<>();
		String singerSummary = "";
		for (int i = 0; i < nsingers; i++) {
			singerSummary += singers_name_arr[i] + " ["
					+ "0x" + Integer.toHexString(singers_id_arr[i]) + "], ";
			NameValuePair nvp = new NameValuePair();
			nvp.name = singers_name_arr[i];
			nvp.value = singers_id_arr[i];
			singers.add(nvp);
		}
		singers_selected = false;
		state = APU_INITIALISED;
	}

	@Override
	public void selectSingers(int[] selectedIndices) {
		// Accepted in APU_INITIALISED and SINGERS_SELECTED, so a choice can be redone before an
		// attempt.
		if (APU_INITIALISED <= state && state < SINGING) {

			Native.setSelectedSingerIndices(selectedIndices);
			singers_selected = true;
			state = SINGERS_SELECTED;
		}
	}

	@Override
	public void endSinging() {
		// No-op before a load. Running or paused states stop the mixer, and SINGERS_SELECTED and
		// above end the native session. A new load is then required.
		if (state < APU_INITIALISED)
			return;

		if (SINGERS_SELECTED < state) {
			mixer.stop();
		}

		if (SINGERS_SELECTED <= state) {
			Native.endSingingSession();
		}

		singers_selected = false;

		state = CUSTOMIZATION_DONE;
	}

	@Override
	public void setDelayOffset(float millisecond) {
		Native.setDelayOffsetMilliSec(millisecond);
	}

	/**
	 * Like loadSingSession, but with the split storage files and three progress stages: extraction
	 * up to 0.30, guide conversion from 0.3 and sung conversion from about 0.65.
	 */
	@Override
	public void loadSingSessionSplit(String filename1, String zipFileUri,
			IApuListener.Progress progressListener, IApuListener apuListener) throws Exception {
		if (state < CUSTOMIZATION_DONE || SINGING <= state)
			return;

		File config_file = new File(filename1);
		if (!config_file.exists()) {
			throw new FileNotFoundException("Specified file " + filename1
					+ " does not exists");
		}

		File zipFile = new File(zipFileUri);
		if (!zipFile.exists()) {
			throw new FileNotFoundException("Specified file " + zipFileUri
					+ " does not exists");
		}

		ApuListenerDelegater.setListener(apuListener);

		byte[] buffer = new byte[16384];

		// The guide audio is converted into the track file that startSinging records against, and
		// the sung audio into the split mix file that generateMix passes to Native.
		tp_path_key = Storage.getTrackFile().getAbsolutePath();
		guide_file2 = Storage.getSplitGuideFile();
		sung_file2 = Storage.getSplitSungFile();
		mix_file = Storage.getSplitMixFile();

		try {
			// total uncompressed size of the entries
			long unzippedSize = 0;
			ZipInputStream input = new ZipInputStream(new FileInputStream(
					zipFileUri));

			ZipEntry entry;
			while (null != (entry = input.getNextEntry())) {
				unzippedSize += entry.getSize();
				input.closeEntry();
			}

			input.close();

			input = new ZipInputStream(new FileInputStream(zipFileUri));

			FileOutputStream output;
			int sampleCount;
			long unzippedBytes = 0;

			while (null != (entry = input.getNextEntry())) {
				String entryName = entry.getName();

				if ("gk".equalsIgnoreCase(entryName)) {
					output = new FileOutputStream(guide_file2);
				} else if ("k".equalsIgnoreCase(entryName)) {
					output = new FileOutputStream(sung_file2);
				} else {
					output = null;
				}

				while (0 < (sampleCount = input.read(buffer))) {
					if (null != output)
						output.write(buffer, 0, sampleCount);
					unzippedBytes += sampleCount;
					// Here extraction fills only 0 to 0.30: 8 MB of 16 MB reports 0.15.
					progressListener.onProgress(0.30 * unzippedBytes
							/ unzippedSize);
				}

				input.closeEntry();
				if (null != output)
					output.close();
			}

			input.close();
		} catch (Exception ex) {
			throw new IOException("Could not extract " + zipFileUri, ex);
		}


		int[] durationsStatsMs = new int[3];

		String[] singers_name_arr = new String[2];
		int[] singers_id_arr = new int[2];
		String[] meta_infos = new String[1];
		int load_status = Native.initSingSession(config_file.getAbsolutePath(),
				durationsStatsMs, singers_name_arr, singers_id_arr,
				meta_infos);
		if (load_status != 0) {
			throw new Exception("Error: " + load_status);
		}

		AudioCodec.convert(guide_file2.getAbsolutePath(),
				tp_path_key, new PrimaryProgressListener(this,
						progressListener));

		AudioCodec.convert(sung_file2.getAbsolutePath(),
				mix_file.getAbsolutePath(), new SecondaryProgressListener(
						this, progressListener));

		total_ms = durationsStatsMs[0];
		ldur_sms = durationsStatsMs[1];
		nsingers = durationsStatsMs[2];
		song_title = meta_infos[0];
		singers = new ArrayList<>();
		String singerSummary = "";
		for (int i = 0; i < nsingers; i++) {
			singerSummary += singers_name_arr[i] + " ["
					+ "0x" + Integer.toHexString(singers_id_arr[i]) + "], ";

			NameValuePair nvp = new NameValuePair();
			nvp.name = singers_name_arr[i];
			nvp.value = singers_id_arr[i];
			singers.add(nvp);
		}
		singers_selected = false;
		state = APU_INITIALISED;
	}

	@Override
	public List getSingers() {
		// null before a load, otherwise the latest load's list.
		return (state < APU_INITIALISED) ? null : singers;
	}

	@Override
	public long startSinging() {
		long timestamp = -1;
		if (state == SINGERS_SELECTED) {
			Native.startNewSingAttempt();

			try {
				mixer.startRecording(tp_path_key);
			} catch (IOException ex) {
				return timestamp;
			}

			state = SINGING;
			timestamp = System.currentTimeMillis();

		}

		return timestamp;
	}

	@Override
	public void pause() {
		// SINGING pauses to SING_TEMP_PAUSED and SING_PAUSED pauses to SING_TEMP_PAUSED2, so
		// resume restores the exact earlier state.
		if (SINGING == state || SING_PAUSED == state) {
			mixer.pause();

			state = SINGING == state ? SING_TEMP_PAUSED : SING_TEMP_PAUSED2;
		}
	}

	@Override
	public void resume() {
		if (SING_TEMP_PAUSED == state || SING_TEMP_PAUSED2 == state) {
			mixer.resume();

			state = SING_TEMP_PAUSED == state ? SINGING : SING_PAUSED;
		}
	}

	@Override
	public void finishAttempt() {
		// Also stops the native attempt, except from SING_PAUSED or SING_TEMP_PAUSED2.
		endAttempt(true);
	}

	@Override
	public long getPlaybackPosition() {
		return (state < SINGING) ? 0 : mixer.getPosition();
	}

	@Override
	public int getTotalTimeMs() {
		return (state < APU_INITIALISED) ? -1 : Native.getTotalTimeMilliSec();
	}

	@Override
	public int getTotalRecordingDurationMs() {
		return (state < APU_INITIALISED) ? -1 : Native
				.getTotalRecordingDurationMilliSec();
	}

	@Override
	public int getSungDurationMs() {
		return (state < APU_INITIALISED) ? -1 : Native
				.getSungVDurationMilliSec();
	}

	@Override
	public float getDelayOffset() {
		float[] temp = new float[1];
		Native.getDelayOffsetMilliSec(temp);
		return temp[0];
	}

	@Override
	public void endUserMix() {
		Native.endUserMix();
	}

	@Override
	public void onFinished() {
		// Listener callback: ends the attempt only from SING_PAUSED, and never stops the native
		// attempt.
		if (SING_PAUSED == state) {
			endAttempt(false);
		}
	}

	@Override
	public void stopSession() {
		// SessionStopper callback: ends any running or paused attempt without stopping the native
		// attempt.
		endAttempt(false);
	}
}
