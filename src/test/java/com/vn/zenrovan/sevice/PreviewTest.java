/*
 * Tests the song preview player. A tap on a song's cover in the song tab makes the app start
 * Mp3PlayerService, but Robolectric only records started services. So each test takes that intent
 * and delivers it to a ServiceController itself, after registering a ShadowMediaPlayer entry for
 * the intent's link, so that preparing and playing advance with the looper clock that idle moves.
 * The mini player's pause and resume taps likewise only record intents, which are passed to the
 * same service under later start ids. The checks read the progress bar and the play and pause
 * icons of the row and the mini player.
 */
package com.vn.zenrovan.sevice;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.communication.CommunityTest;
import com.vn.zenrovan.main.song.SongTabTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static com.vn.zenrovan.main.song.SongTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song's preview in the mini player: play, pause and resume from the mini player, stop. */
public class PreviewTest extends AppTest {

    static Intent nextService() {
        // Takes the oldest recorded service intent, or null if none is left, so each call consumes
        // one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The player service created from the intent the app started, its link a 3 s sound. */
    public static ServiceController<Mp3PlayerService> play() {
        Intent i = nextService();
        // MediaInfo(3000, 0) is a 3000 ms sound that prepares at once. The same intent then goes
        // to a new service as start id 1.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i.getStringExtra("LINK_PLAY_AUDIO")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        return Robolectric.buildService(Mp3PlayerService.class, i).create().startCommand(0, 1);
    }

    static int icon(View v) {
        // Reads the resource the ImageView's drawable was made from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void avatarTapPlaysPauseResumeFromMiniPlayerRowsFollowStopHides() throws Exception {
        MainActivity main = CommunityTest.home();
        assertTrue(waitFor(10000, () -> SongTabTest.list(main, 0).getCount() > 4));
        View row = SongTabTest.list(main, 0).getChildAt(2);
        tap(row.findViewById(R.id.avatarSong));
        ServiceController<Mp3PlayerService> service = play();
        idle(1);
        View mini = main.findViewById(R.id.ln_play_audio);
        ProgressBar progress = main.findViewById(R.id.pb_play_song_record);
        assertEquals(Arrays.asList("River Song", "Minh"), texts(mini));
        // The bar's maximum is the 3000 ms duration registered in play. Some progress after 1 s
        // shows that it is playing.
        assertEquals(3000, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        assertEquals(R.drawable.pause_ic, icon(row.findViewById(R.id.imPlayPause)));

        click(main.findViewById(R.id.iv_avatar));
        service.withIntent(nextService()).startCommand(0, 2);
        idle(1);
        int paused = progress.getProgress();
        idle(1);
        // A second of clock time passing with no change shows the pause took hold.
        assertEquals(paused, progress.getProgress());
        assertEquals(R.drawable.play_ic, icon(row.findViewById(R.id.imPlayPause)));
        assertEquals(R.drawable.ic_play_now, icon(main.findViewById(R.id.iv_play_pause_audio)));
        // the "New" tab, its list still empty, takes the pause event too
        assertFalse(ShadowLog.getLogsForTag("Event").stream().anyMatch(l -> l.msg.startsWith("Could not dispatch")));

        click(main.findViewById(R.id.iv_avatar));
        service.withIntent(nextService()).startCommand(0, 3);
        idle(1);
        assertTrue(progress.getProgress() > paused);
        assertEquals(R.drawable.pause_ic, icon(row.findViewById(R.id.imPlayPause)));

        click(main.findViewById(R.id.ln_search_btn));
        // The search button stops the service and hides the mini player. Cancelling the search and
        // redrawing the list then puts the row's icon back to play.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertFalse(mini.isShown());
        click(main.findViewById(R.id.txt_huy));
        draw(SongTabTest.list(main, 0));
        assertEquals(R.drawable.play_ic, icon(SongTabTest.list(main, 0).getChildAt(2).findViewById(R.id.imPlayPause)));

        // a call once the player is gone: none of its starts left a listener that mirrors it
        TelephonyManager phone = service.get().getSystemService(TelephonyManager.class);
        service.destroy();
        int shown = icon(main.findViewById(R.id.iv_play_pause_audio));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(1);
        assertEquals(shown, icon(main.findViewById(R.id.iv_play_pause_audio)));
    }

    @Test
    public void anotherSongAfterAPauseWhileBufferingPlays() throws Exception {
        MainActivity main = CommunityTest.home();
        assertTrue(waitFor(10000, () -> SongTabTest.list(main, 0).getCount() > 4));
        tap(SongTabTest.list(main, 0).getChildAt(1).findViewById(R.id.avatarSong));
        Intent first = nextService();
        // A 2000 ms preparation delay means the pause at start id 2 lands while the first song is
        // still preparing, and idle(3) lets the preparation end while paused.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getStringExtra("LINK_PLAY_AUDIO")), new ShadowMediaPlayer.MediaInfo(3000, 2000));
        ServiceController<Mp3PlayerService> service = Robolectric.buildService(Mp3PlayerService.class, first).create().startCommand(0, 1);
        click(main.findViewById(R.id.iv_avatar));
        service.withIntent(nextService()).startCommand(0, 2);
        idle(3);
        tap(SongTabTest.list(main, 0).getChildAt(2).findViewById(R.id.avatarSong));
        Intent next = nextService();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next.getStringExtra("LINK_PLAY_AUDIO")), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The next song's intent goes to the same service as start id 3. Its sound prepares at
        // once, so 1 s later the bar has moved and the mini player names it.
        service.withIntent(next).startCommand(0, 3);
        idle(1);
        assertTrue(((ProgressBar) main.findViewById(R.id.pb_play_song_record)).getProgress() > 0);
        assertEquals("River Song", texts(main.findViewById(R.id.ln_play_audio)).get(0));
    }

    @Test
    public void aResumeAfterAPauseWhileBufferingPlaysOnceBufferedOrAtOnce() throws Exception {
        MainActivity main = CommunityTest.home();
        assertTrue(waitFor(10000, () -> SongTabTest.list(main, 0).getCount() > 4));
        ProgressBar progress = main.findViewById(R.id.pb_play_song_record);
        ServiceController<Mp3PlayerService> service = null;
        // a start while preparing reports an error, as on a device
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        try {
            for (int song = 1; song < 3; song++) {
                tap(SongTabTest.list(main, 0).getChildAt(song).findViewById(R.id.avatarSong));
                Intent i = nextService();
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(i.getStringExtra("LINK_PLAY_AUDIO")), new ShadowMediaPlayer.MediaInfo(6000, 2000));
                // The first song creates the service, and the second reuses it with the new
                // intent.
                service = song == 1 ? Robolectric.buildService(Mp3PlayerService.class, i).create() : service.withIntent(i);
                service.startCommand(0, 1);
                click(main.findViewById(R.id.iv_avatar));
                service.withIntent(nextService()).startCommand(0, 2);
                idle(song == 1 ? 3 : 0); // the first resumes once buffered, the second while buffering
                click(main.findViewById(R.id.iv_avatar));
                service.withIntent(nextService()).startCommand(0, 3);
                // For 6000 ms songs with 2000 ms preparation: the first resumes after its
                // preparation ended and plays about 3 s here. The second resumes at once and
                // starts about 2 s in. Both still have sound left for the progress to grow over
                // the next second.
                idle(3);
                int at = progress.getProgress();
                idle(1);
                assertTrue(progress.getProgress() > at);
                // The service must not have stopped itself after the error that a start during
                // preparation reports.
                assertFalse(shadowOf(service.get()).isStoppedBySelf());
            }
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }
}
