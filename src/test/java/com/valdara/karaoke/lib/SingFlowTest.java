/*
 * Drives the karaoke library's SingActivity end to end under Robolectric, launched the way the app
 * launches it. Each test downloads and unpacks a song with the app's DownloadFileFromURL and
 * starts SingActivity for result from a plain host activity. It then taps through the pre-sing and
 * sing screens and checks the result Intent, the files written and the toasts. Only one session
 * runs at a time: open ends the previous controller and stops the shared engine before building
 * the next. The fields ctl and dir carry the session and the song folder between helpers, so host
 * must run before launch or startMode reads dir.
 */
package com.valdara.karaoke.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.common.DownloadFileFromURL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library as the app calls it: SingActivity.startActivityForResult(8001) with the song folder (m, b) the
 * stand-in server's song zip unpacks to. Each test ends the sessions it opened.
 */
public class SingFlowTest extends AppTest {

    /**
     * Controller of the open session, or null when none is open.
     */
    ActivityController<SingActivity> ctl;
    /**
     * Folder the last host call unpacked the song into; every path passed to the library and
     * checked afterwards is built on it.
     */
    File dir;

    SingActivity start(int id, boolean video) throws Exception {
        return launch(host(id), id, video, "");
    }

    /** Starts the song the host downloaded; the take is saved in the folder dir + mixDir. */
    SingActivity launch(Activity host, int id, boolean video, String mixDir) throws Exception {
        // Argument order: metadata b before media m, then the wav and mp4 mix paths inside dir +
        // mixDir, the metadata output and the work folder. For example, mixDir "/gone" sends the
        // mixes into a folder that does not exist.
        SingActivity.startActivityForResult(host, 8001, video, "" + id, "Song " + id, dir + "/b", dir + "/m",
                dir + mixDir + "/mix.wav", dir + mixDir + "/mix.mp4", dir + "/meta", dir + "/work");
        return open(host);
    }

    /** Modes 5/6 have no launcher method: the caller sets argOpMode itself, without a metadata path. */
    SingActivity startMode(int mode, int id) throws Exception {
        Activity host = host(101);
        // The only metadata extra is argUserMatadataPath, the output path; the song's b file is
        // not passed, so modes 5 and 6 get their metadata elsewhere.
        host.startActivityForResult(new Intent(host, SingActivity.class).putExtra("argOpMode", mode).putExtra("argSongID", "" + id)
                .putExtra("argSongTitle", "Song " + id).putExtra("argMediaPath", dir + "/m").putExtra("argUserAudioMixPath", dir + "/mix.wav")
                .putExtra("argUserVideoMixPath", dir + "/mix.mp4").putExtra("argUserMatadataPath", dir + "/meta")
                .putExtra("argWorkingDirName", dir + "/work"), 8001);
        return open(host);
    }

    /** Downloads and unpacks the song zip with the app's own task, then makes the host activity. */
    Activity host(int id) throws Exception {
        // A one-element array lets the completion lambda hand the unpacked folder path back out.
        String[] path = {null};
        new DownloadFileFromURL(RuntimeEnvironment.getApplication(), (p, t) -> path[0] = p, "http://media.example/song/" + id + "/data.zip",
                0, RuntimeEnvironment.getApplication().getCacheDir(), "" + id).execute();
        // The test fails if the download and unpack give no path within 20 s.
        assertTrue(waitFor(20000, () -> path[0] != null));
        dir = new File(path[0]);
        // A bare Activity is enough as host, since only the Intent it starts for result is read.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts what the host started, after the last session ended as Android ends a finished activity. */
    SingActivity open(Activity host) {
        // Ends the earlier session first, because several tests open two or three sessions in a
        // row.
        end();
        EngineHolder.getInstance().getEngine().stop(); // the same for sessions other test classes left open
        // Takes the Intent the host queued with startActivityForResult, requires request code
        // 8001, and builds SingActivity from it through create, start and resume.
        ShadowActivity.IntentForResult i = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8001, i.requestCode);
        return (ctl = Robolectric.buildActivity(SingActivity.class, i.intent).setup()).get();
    }

    @After
    public void end() {
        // Follows Android's order of pause, stop and destroy; a second call does nothing because
        // ctl is cleared.
        if (ctl != null) ctl.pause().stop().destroy();
        ctl = null;
    }

    static Fragment shown(SingActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_sing_root_container);
    }

    static void sing(SingActivity a, int button) throws Exception {
        // Waits up to 30 s for the button to be both enabled and shown, clicks it, then waits up
        // to 20 s for the container to show something other than PreSingFragment.
        assertTrue(waitFor(30000, () -> a.findViewById(button).isEnabled() && a.findViewById(button).isShown()));
        click(a.findViewById(button));
        assertTrue(waitFor(20000, () -> !(shown(a) instanceof PreSingFragment)));
    }

    /** Lets the take run until the engine has scored some of it. */
    static void recorded(SingActivity a) throws Exception {
        // Polls the engine's total recording duration until it passes 1000 ms.
        assertTrue(waitFor(20000, () -> a.getSkiController().getTotalRecordingDurationMs() > 1000));
    }

    static void pauseThen(SingActivity a, int action) throws Exception {
        click(a.findViewById(R.id.iv__frag_sing__play_pause));
        // The pause dialog is the latest dialog shown, so the action id, such as save, retry or
        // cancel, is looked up in it.
        click(ShadowDialog.getLatestDialog().findViewById(action));
    }

    /** Waits for the final screen, plays the take as the display would, saves; returns the caller's result. */
    Intent save(SingActivity a) throws Exception {
        assertTrue(waitFor(60000, () -> shown(a) instanceof FinalScreenVideoFragment));
        VideoView v = a.findViewById(R.id.vv__frag_sing_final_screen__video);
        // The final screen must play the final mix file from Storage, not the caller's mix path.
        String take = shadowOf(v).getVideoPath();
        assertEquals(Storage.getFinalMixFile().getPath(), take);
        // Registers the take as 9000 ms long with no preparation delay, so prepare succeeds, and
        // the prepared player goes to the VideoView's listener as the framework would pass it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take), new ShadowMediaPlayer.MediaInfo(9000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(take);
        mp.prepare();
        shadowOf(v).getOnPreparedListener().onPrepared(mp);
        run(200);
        assertTrue(v.isPlaying());
        // Save must finish the activity with RESULT_OK, a non-empty mix, the metadata file under
        // dir and a positive total score.
        click(a.findViewById(R.id.iv_frag_sing_final_screen_save));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // 44 bytes is the size of a plain WAV header, so a longer file holds samples.
        assertTrue(new File(r.getStringExtra(SingActivity.KEY_EXTRA_MIX_FILE_PATH)).length() > 44);
        assertTrue(new File(dir, "meta").exists());
        assertTrue(r.getFloatExtra(SingActivity.KEY_EXTRA_TOTAL_SCORE, 0) > 0);
        return r;
    }

    static void cancelled(SingActivity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // A default of -1 makes a missing result-code extra fail the check.
        assertEquals(SingActivity.RESULT_CODE_SING_CANCELLED, shadowOf(a).getResultIntent().getIntExtra(SingActivity.KEY_EXTRA_RESULT_CODE, -1));
    }

    /** The loudest sample of the first frames of a 16-bit stereo WAV. */
    static int peak(String wav, int frames) throws Exception {
        // Reads the whole WAV as little-endian 16-bit samples after the 44-byte header.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int max = 0;
        // A stereo frame is 4 bytes, so 320 frames scan bytes 44 to 1323; the loop also stops at
        // the end of the file.
        for (int i = 44; i + 1 < Math.min(b.limit(), 44 + 4 * frames); i += 2) max = Math.max(max, Math.abs(b.getShort(i)));
        return max;
    }

    @Test
    public void audioDuetBothSingersToTheEnd() throws Exception {
        // Song 103 has two singer parts, and the singer_both button records them as a duet.
        SingActivity a = start(103, false);
        sing(a, R.id.btn__frag_pre_sing__singer_both);
        Intent r = save(a);
        // Both singers' names must be on the final screen, and the result reports SING_MODE_DUET
        // for a 12000 ms song.
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(Arrays.asList("Lan", "Minh")));
        assertEquals(SingActivity.SING_MODE_DUET, r.getIntExtra(SingActivity.KEY_EXTRA_SING_MODE, -1));
        assertEquals(12000, r.getIntExtra(SingActivity.KEY_EXTRA_SONG_DURATION_MILLISEC, 0));
        assertTrue(r.getIntExtra(SingActivity.KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC, 0) >= 12000);
    }

    @Test
    public void audioSoloToTheEndWithLiveScore() throws Exception {
        // Song 101 runs 9000 ms.
        SingActivity a = start(101, false);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        TextView live = a.findViewById(R.id.tv__frag_sing__score_singer_1);
        View progress = a.findViewById(R.id.v__frag_sing__loading_progress);
        // While singing, the live score must leave 0 and the progress bar's weight must grow above
        // 0.
        assertTrue(waitFor(20000, () -> !live.getText().toString().equals("0")));
        assertTrue(((LinearLayout.LayoutParams) progress.getLayoutParams()).weight > 0);
        Intent r = save(a);
        assertFalse(r.getBooleanExtra(SingActivity.KEY_EXTRA_IS_WITH_VIDEO_RECORDING, true));
        // An audio take is returned at the wav mix path given to launch.
        assertEquals(dir + "/mix.wav", r.getStringExtra(SingActivity.KEY_EXTRA_MIX_FILE_PATH));
        assertEquals(9000, r.getIntExtra(SingActivity.KEY_EXTRA_SONG_DURATION_MILLISEC, 0));
        assertTrue(r.getIntExtra(SingActivity.KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC, 0) >= 9000);
        assertTrue(r.getIntExtra(SingActivity.KEY_EXTRA_SINGABLE_RECORDING_DURATION_MILLISEC, 0) >= 9000);
    }

    @Test
    public void cancelFromCloseAndFromPauseDialog() throws Exception {
        // Two ways to cancel are checked: the close icon, and cancel in the pause dialog.
        SingActivity a = start(101, false);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        click(a.findViewById(R.id.iv__frag_sing__close));
        cancelled(a);
        SingActivity b = start(101, false);
        sing(b, R.id.btn__frag_pre_sing__solo_start);
        pauseThen(b, R.id.tv__dialog_sing_pause__cancel);
        cancelled(b);
    }

    @Test
    public void songZipWithAnotherEntryFirstLoadsInBothModes() throws Exception {
        // Each round rewrites the song's m zip with a 64-byte cover.png entry before its original
        // entries, then checks that the song still loads in audio and video mode.
        for (boolean video : new boolean[]{false, true}) {
            Activity host = host(101);
            File m = new File(dir, "m");
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip); ZipInputStream in = new ZipInputStream(new FileInputStream(m))) {
                // Writes the extra entry first so the song data is no longer the zip's first
                // entry.
                out.putNextEntry(new ZipEntry("cover.png"));
                out.write(new byte[64]);
                // Each pass copies the next entry's header and then its data; getNextEntry returns
                // null after the last entry.
                for (ZipEntry e; (e = in.getNextEntry()) != null; in.transferTo(out))
                    out.putNextEntry(new ZipEntry(e));
            }
            Files.write(m.toPath(), zip.toByteArray());
            // host ran before the rewrite so dir points at this unpack; launch reuses that host
            // instead of downloading again, which keeps the rewritten m.
            SingActivity a = launch(host, 101, video, "");
            sing(a, R.id.btn__frag_pre_sing__solo_start);
            click(a.findViewById(R.id.iv__frag_sing__close));
            cancelled(a);
        }
    }

    @Test
    public void rotationWithTheSettingsShownEndsTheSession() throws Exception {
        SingActivity a = start(101, false);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        click(a.findViewById(R.id.iv__frag_sing__settings));
        Bundle state = new Bundle();
        // Saves state and destroys the activity as a rotation would, then recreates it with that
        // state only as far as create.
        ctl.pause().stop().saveInstanceState(state).destroy();
        // the new activity finishes in onCreate, so Android only destroys it after that
        ctl = Robolectric.buildActivity(SingActivity.class, a.getIntent()).create(state);
        cancelled(ctl.get());
        // Destroyed by hand and cleared, so end does not pause an activity that was never resumed.
        ctl.destroy();
        ctl = null;
    }

    @Test
    public void saveIntoAMissingFolderKeepsTheTakeAndSaysSo() throws Exception {
        // With mixDir "/gone", saving must leave the activity open, keep the final mix and show
        // the save-error toast.
        SingActivity a = launch(host(101), 101, false, "/gone");
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        recorded(a);
        pauseThen(a, R.id.tv__dialog_sing_pause__save);
        assertTrue(waitFor(60000, () -> shown(a) instanceof FinalScreenVideoFragment));
        click(a.findViewById(R.id.iv_frag_sing_final_screen_save));
        // Unlike a normal save, the activity must not finish.
        assertFalse(a.isFinishing());
        assertTrue(Storage.getFinalMixFile().length() > 44);
        assertEquals("An error occurred while saving your recording", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraLostBeforeTheTakeGivesAnAudioTake() throws Exception {
        // One camera is registered before start and removed between pause and resume, so it is
        // gone when the take starts.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        SingActivity a = start(101, false);
        // another app holds the camera when the user comes back
        ctl.pause();
        // The take must go on as audio: a toast says so, and the result has the video flag false
        // and the wav path.
        ShadowCamera.clearCameraInfo();
        ctl.resume();
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        recorded(a);
        assertEquals("The camera could not record: the take is audio only", ShadowToast.getTextOfLatestToast());
        pauseThen(a, R.id.tv__dialog_sing_pause__save);
        Intent r = save(a);
        assertFalse(r.getBooleanExtra(SingActivity.KEY_EXTRA_IS_WITH_VIDEO_RECORDING, true));
        assertEquals(dir + "/mix.wav", r.getStringExtra(SingActivity.KEY_EXTRA_MIX_FILE_PATH));
    }

    @Test
    public void takeThatCannotStartIsReported() throws Exception {
        for (boolean video : new boolean[]{false, true}) {
            // Clears toasts from the earlier round so the check sees only this round's message.
            ShadowToast.reset();
            SingActivity a = start(101, video);
            assertTrue(waitFor(30000, () -> a.findViewById(R.id.btn__frag_pre_sing__solo_start).isEnabled()));
            // mkdir returns true only if it created the folder, so nothing stood at the raw audio
            // path before; a folder there makes writing the voice file fail.
            assertTrue(Storage.getRawAudioFile().mkdir()); // the voice file can't be written
            sing(a, R.id.btn__frag_pre_sing__solo_start);
            // In video mode the guide video's prepared listener is fired by hand before the toast
            // is checked.
            if (video)
                shadowOf((VideoView) a.findViewById(R.id.vv__frag_sing__video_view)).getOnPreparedListener().onPrepared(new MediaPlayer());
            assertEquals("Sorry. The recording could not start.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void licenceRefusedOnEveryPreparationWhichGoesOn() throws Exception {
        SingActivity a = start(101, false);
        // The stored client state must reach version 1 with valid false, a timestamp of 0 and a
        // cache duration of 0.
        assertTrue(waitFor(20000, () -> ClientState.load(a).version == 1 && !ClientState.load(a).valid));
        ClientState c = ClientState.load(a);
        assertEquals(0, c.timestamp);
        assertEquals(0, c.cacheDuration);
        // The solo button must still become enabled after the refusal, so preparation continues.
        assertTrue(waitFor(20000, () -> a.findViewById(R.id.btn__frag_pre_sing__solo_start).isEnabled()));
        click(a.findViewById(R.id.iv__frag_pre_sing__close));
        cancelled(a);
    }

    @Test
    public void pauseResumeRetryAndSave() throws Exception {
        SingActivity a = start(101, false);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        click(a.findViewById(R.id.iv__frag_sing__play_pause));
        // The engine is read after the pause click, so paused is the position held while the
        // dialog is open.
        KaraokeEngine e = a.getSkiController();
        long paused = e.getPlaybackPosition();
        run(500);
        // Half a second of waiting must not move a paused playback position.
        assertEquals(paused, e.getPlaybackPosition());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv__dialog_sing_pause__play));
        // After play, the position must pass the paused one by more than 300 ms within 10 s.
        assertTrue(waitFor(10000, () -> e.getPlaybackPosition() > paused + 300));
        Fragment first = shown(a);
        // Retry must replace the SingFragment with a new instance.
        pauseThen(a, R.id.tv__dialog_sing_pause__retry);
        assertTrue(shown(a) instanceof SingFragment && shown(a) != first);
        recorded(a);
        pauseThen(a, R.id.tv__dialog_sing_pause__save);
        Intent r = save(a);
        // Saved from the pause dialog before the song's 9000 ms end, so the recorded duration lies
        // strictly between 0 and 9000.
        int sung = r.getIntExtra(SingActivity.KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC, 0);
        assertTrue(sung > 0 && sung < 9000);
    }

    @Test
    public void serverModesFetchTheMetadata() throws Exception {
        // Mode 5 with song 101 must reach recording without a metadata path.
        SingActivity a = startMode(5, 101);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        recorded(a);
        click(a.findViewById(R.id.iv__frag_sing__close));
        cancelled(a);
        // Mode 6 with song 103 and the second-singer button gives a take with one singer and a
        // visible guide video.
        SingActivity b = startMode(6, 103);
        sing(b, R.id.btn_frag_pre_sing_singer_2);
        // the guide video is not prepared yet: the new take starts from zero, not where the last one closed
        assertEquals(0, b.getSkiController().getPlaybackPosition());
        assertEquals(View.VISIBLE, b.findViewById(R.id.vv__frag_sing__video_view).getVisibility());
        assertEquals(1, b.getSingers().size());
        click(b.findViewById(R.id.iv__frag_sing__close));
        cancelled(b);
        // In mode 5, id 999 must end the session on its own within 20 s with a cancel result.
        SingActivity c = startMode(5, 999);
        assertTrue(waitFor(20000, c::isFinishing));
        cancelled(c);
    }

    @Test
    public void settingsTakeEffect() throws Exception {
        // Every microphone read fills the buffer with the constant sample 10000, a loud and steady
        // voice.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] s, int off, int len, boolean blocking) {
                Arrays.fill(s, off, off + len, (short) 10000);
                return len;
            }
        });
        SingActivity a = start(101, false);
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        SingFragment f = (SingFragment) shown(a);
        click(a.findViewById(R.id.iv__frag_sing__settings));
        Dialog d = ((SingSettingsDialog) a.getSupportFragmentManager().findFragmentByTag("tagSingSettings")).getDialog();
        // Unchecking the score box must hide it with an animation.
        d.findViewById(R.id.cb__dialog_sing_settings__show_score_box).performClick();
        assertFalse(f.scoreBoxShown);
        assertNotNull(f.scoreBoxContainer.getAnimation());
        click(d.findViewById(R.id.ll__dialog_sing_settings__language));
        SeekBar delay = d.findViewById(R.id.sb__dialog_sing_settgins__delay_slider);
        // Four right-key presses on the delay slider must set the engine's delay offset to 20 ms.
        for (int i = 0; i < 4; i++) delay.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(20, a.getSkiController().getDelayOffset(), 0.01);
        // Turns the vocal switch off before the dialog is cancelled.
        d.findViewById(R.id.sw__dialog_sing_settings__vocal_switch).performClick();
        d.cancel();
        click(a.findViewById(R.id.iv__frag_sing__settings));
        d = ShadowDialog.getLatestDialog();
        assertFalse(((CheckBox) d.findViewById(R.id.cb__dialog_sing_settings__show_score_box)).isChecked());
        // Reopened, the dialog must show the changes kept: score box unchecked, slider at 54 and
        // vocal switch off.
        assertEquals(54, ((SeekBar) d.findViewById(R.id.sb__dialog_sing_settgins__delay_slider)).getProgress());
        assertFalse(((Switch) d.findViewById(R.id.sw__dialog_sing_settings__vocal_switch)).isChecked());
        d.cancel();
        recorded(a);
        pauseThen(a, R.id.tv__dialog_sing_pause__save);
        save(a);
        // the backing is off and the voice comes 20 ms (320 frames) late
        assertTrue(peak(dir + "/mix.wav", 320) < 2000);
    }

    @Test
    public void videoWithCameraPreviewAndTake() throws Exception {
        // The back camera is registered as id 0 and the front camera as id 1.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        SingActivity a = start(101, true);
        // The video pre-sing screen opens the front camera first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraPreviewView preview = a.findViewById(R.id.sv__frag_pre_sing__camera_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        // Calls surfaceChanged at 640x480 on every holder callback, as the framework does once the
        // surface exists, so the preview can start.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
            c.surfaceChanged(preview.getHolder(), 0, 640, 480);
        assertTrue(shadowOf(CameraHelper.getCamera()).isPreviewing());
        // The facing button switches to camera 0 and previewing continues.
        click(a.findViewById(R.id.iv__frag_pre_sing__camera_facing));
        run(1000);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraHelper.getCamera()).isPreviewing());
        sing(a, R.id.btn__frag_pre_sing__solo_start);
        VideoView guide = a.findViewById(R.id.vv__frag_sing__video_view);
        assertEquals(Storage.getGuideVideoFile().getPath(), shadowOf(guide).getVideoPath());
        shadowOf(guide).getOnPreparedListener().onPrepared(new MediaPlayer());
        // Once the guide video is prepared, the camera must be unlocked.
        assertFalse(shadowOf(CameraHelper.getCamera()).isLocked());
        // Gives the camera's video file a track so the extractor finds one when the mp4 mix is
        // built.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(Storage.getCameraVideoFile().getPath()),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[4096]);
        Intent r = save(a);
        // A video take must be returned at the mp4 mix path and last at least the song's 9000 ms.
        assertTrue(r.getBooleanExtra(SingActivity.KEY_EXTRA_IS_WITH_VIDEO_RECORDING, false));
        assertEquals(dir + "/mix.mp4", r.getStringExtra(SingActivity.KEY_EXTRA_MIX_FILE_PATH));
        assertTrue(r.getIntExtra(SingActivity.KEY_EXTRA_TOTAL_RECORDING_DURATION_MILLISEC, 0) >= 9000);
    }
}
