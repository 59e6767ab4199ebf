/*
 * Covers one recording from song pick to upload. sing() taps a song in the home screen's first
 * list and returns the library's intent. The first test runs that intent as a real SingActivity
 * and hands its result back to the home screen, which opens the save screen. There, login, cover,
 * caption and sharing are set, and saving starts UploadService with the record's id. The test then
 * checks the uploaded stream, the owner's record list, the community row, the mini player and the
 * profile count. The other two tests feed hand-made results to check rejected takes, and run an
 * upload service while HTTPS cannot connect.
 */
package com.vn.zenrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdara.karaoke.lib.SingActivity;
import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.background.UploadService;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.sevice.PreviewTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vn.zenrovan.main.communication.CommunityTest.home;
import static com.vn.zenrovan.main.communication.CommunityTest.newUser;
import static com.vn.zenrovan.main.communication.CommunityTest.row;
import static com.vn.zenrovan.main.communication.CommunityTest.started;
import static com.vn.zenrovan.main.song.SongTabTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sing a song in the library, check the take, save it with caption, privacy and cover, upload the mix. */
public class SingSaveUploadTest extends AppTest {

    /** A tap on the first song of the Hot tab, and the library screen it opens once the song data is there. */
    public static Intent sing(MainActivity main) throws Exception {
        // The list must hold more than four rows before the tap, which means the song data has
        // arrived and row 1 is a song.
        assertTrue(waitFor(10000, () -> list(main, 0).getCount() > 4));
        ListView songs = list(main, 0);
        songs.performItemClick(songs.getChildAt(1), 1, 0);
        return started(SingActivity.class);
    }

    @Test
    public void singSaveUploadThenListedInCommunityAndProfileAndPlays() throws Exception {
        MainActivity main = home();
        Intent singing = sing(main);
        SingActivity lib = Robolectric.buildActivity(SingActivity.class, singing).setup().get();
        View solo = lib.findViewById(R.id.btn__frag_pre_sing__solo_start);
        // The solo start button is enabled only once the song is ready, which may take up to 30
        // seconds; the finished take then gets up to 60 seconds.
        assertTrue(waitFor(30000, solo::isEnabled));
        tap(solo);
        assertTrue(waitFor(60000, () -> lib.findViewById(R.id.iv_frag_sing_final_screen_save) != null));
        click(lib.findViewById(R.id.iv_frag_sing_final_screen_save));
        assertTrue(waitFor(10000, lib::isFinishing));
        File mix = new File(shadowOf(lib).getResultIntent().getStringExtra("keyExtraMixFilePath"));
        // The mix length is read now because a successful upload deletes the file, as checked
        // after the service stops.
        long mixLength = mix.length();
        // The library's result is passed to the home screen as if the activity had returned it,
        // and that is what opens the save screen.
        shadowOf(main).receiveResult(singing, shadowOf(lib).getResultCode(), shadowOf(lib).getResultIntent());
        ActivityController<SaveRecordActivity> saveScreen =
                Robolectric.buildActivity(SaveRecordActivity.class, started(SaveRecordActivity.class)).setup();
        SaveRecordActivity save = saveScreen.get();
        assertTrue(texts(save.getWindow().getDecorView()).contains("Morning Light"));

        // the same song again: its data is kept, so the library opens at once, with no download
        list(main, 0).performItemClick(list(main, 0).getChildAt(1), 1, 0);
        // There is no wait here: the next started activity must already be the library, because
        // the song's data was kept from the first time.
        assertEquals(SingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Saving while logged out leads to the login screen. The save screen is stopped while a
        // new user registers and logs in, then resumed, and it must now show the new nickname.
        click(save.findViewById(R.id.button2));
        saveScreen.pause().stop();
        String nick = "Singer" + System.nanoTime() % 1000000;
        newUser(next(LoginActivity.class), nick);
        saveScreen.restart().resume();
        assertTrue(texts(save.getWindow().getDecorView()).contains(nick));

        click(save.findViewById(R.id.imAvatarSave));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(save).getNextStartedActivityForResult();
        shadowOf(save).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(save).getNextStartedActivityForResult();
        Bitmap cover = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
        shadowOf(save).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("aspectX", 1));
        shadowOf(save).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cover));
        ((EditText) save.findViewById(R.id.edtCaption)).setText("Hát thử nhé");
        // Tapping the share control makes the record public, which is checked below as public "1".
        click(save.findViewById(R.id.LnShare));
        click(save.findViewById(R.id.button2));
        assertTrue(waitFor(10000, save::isFinishing));
        Intent upload = shadowOf(save).getNextStartedService();
        UploadService service = Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1).get();
        // The service is started by hand with the intent the save screen sent, and it must stop
        // itself once the upload ends.
        assertTrue(waitFor(10000, () -> shadowOf(service).isStoppedBySelf()));
        assertFalse(mix.exists());

        String id = upload.getStringExtra("idRecord");
        // The stream served for the new id must be exactly as long as the mix file was before it
        // was deleted.
        assertEquals(mixLength, new URL("http://media.example/record/" + id + "/stream").openStream().readAllBytes().length);
        JSONObject mine = LoginTest.post("https://api.karaoke.example/canhan/getAllRecorderOwner", "type", "1", "page", "1",
                "size", "30", "token", VTApp.gToken).getJSONArray("result").getJSONObject(0);
        assertEquals(id, mine.getString("id"));
        assertEquals("Hát thử nhé", mine.getString("caption"));
        assertEquals("1", mine.getString("public"));
        assertTrue(mine.getString("avatar_recorder").startsWith("http://media.example/file/"));

        View row = row(main, 0, id);
        assertEquals(Arrays.asList(nick, "Morning Light"), texts(row).subList(0, 2));
        tap(row.findViewById(R.id.rel_play_audio));
        PreviewTest.play();
        assertEquals(Arrays.asList("Morning Light", nick), texts(main.findViewById(R.id.ln_play_audio)));

        click(main.findViewById(R.id.lnUser));
        assertTrue(waitFor(10000, () -> texts(main.findViewById(R.id.lv_recoder)).contains("Morning Light")));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_number_record)).getText().toString());
    }

    @Test
    public void takeUnderMinimumTimeOrScoreShowsDialogAndSavesNothing() throws Exception {
        MainActivity main = home();
        Intent singing = sing(main);
        // One intent is reused and its extras are overwritten in place, so the second result keeps
        // the mix path and changes only duration and score.
        Intent take = new Intent().putExtra("keyExtraMixFilePath", "/none").putExtra("keyExtraTotalScore", 0.5f);
        // A duration of 4000 fails the minimum-time check and raises the time dialog, even though
        // a score of 0.5 is enough.
        shadowOf(main).receiveResult(singing, Activity.RESULT_OK, take.putExtra("keyExtraSongDurationSec", 4000));
        assertEquals(main.getString(R.string.notify_total_time_record),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A duration of 9000 passes the time check, so this time it is the 0.005 score that is
        // refused.
        shadowOf(main).receiveResult(singing, Activity.RESULT_OK,
                take.putExtra("keyExtraSongDurationSec", 9000).putExtra("keyExtraTotalScore", 0.005f));
        assertEquals(main.getString(R.string.notify_Score),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(main).receiveResult(singing, Activity.RESULT_CANCELED, new Intent().putExtra("keyExtraResultCode", 2));
        assertEquals("Hủy hát", ShadowToast.getTextOfLatestToast());
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertFalse(last != null && last.getComponent().getClassName().equals(SaveRecordActivity.class.getName()));
    }

    @Test
    public void twoUploadsWithTheNetworkDownAreEachKeptAsFailedAndTheServiceStops() throws Exception {
        File first = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.mp4"), second = new File(first.getParent(), "b.mp4");
        first.createNewFile();
        second.createNewFile();
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class,
                new Intent().putExtra("userMixFilePath", first.getPath()).putExtra("idRecord", "r8")).create();
        String proxy = System.getProperty("https.proxyPort");
        List<String> failed = new ArrayList<>();
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there.
        // Pointing the HTTPS proxy port at it makes each HTTPS connection fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", "" + closed.getLocalPort());
        }
        try {
            // Two start commands, with ids 1 and 2, queue both uploads on one service instance.
            service.startCommand(0, 1).withIntent(new Intent().putExtra("userMixFilePath", second.getPath()).putExtra("idRecord", "r9")).startCommand(0, 2);
            waitFor(10000, () -> {
                // The list is cleared on each poll, so rows read by an earlier poll are not
                // counted twice.
                failed.clear();
                try (Cursor c = new DatabaseHandler(service.get()).getReadableDatabase().rawQuery("select idRecord, path from table_recorder_up_failed", null)) {
                    while (c.moveToNext()) failed.add(c.getString(0) + " " + c.getString(1));
                }
                return failed.size() == 2;
            });
        } finally {
            System.setProperty("https.proxyPort", proxy);
        }
        // Both failures are stored in start order, each with its record id and its file path.
        assertEquals(Arrays.asList("r8 " + first, "r9 " + second), failed);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
