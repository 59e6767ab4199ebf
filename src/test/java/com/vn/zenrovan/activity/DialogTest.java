/*
 * Tests the home screen's news pop-up and the try-sing path started from a link. Both begin with
 * LoginTest.home, which runs the whole start. The link test fills the song folder with ten extra
 * folders, sings through SingActivity and hands its result back to DialogActivity with
 * receiveResult. It then checks SaveRecordActivity's extras against that result and that one
 * folder was removed. The last test gives DialogActivity an empty metadata URL and a song folder
 * holding a single file.
 */
package com.vn.zenrovan.activity;

import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.valdara.karaoke.lib.SingActivity;
import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.vn.zenrovan.activity.LoginTest.home;
import static com.vn.zenrovan.activity.LoginTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news pop-up on the home screen, and try-sing from a link. */
public class DialogTest extends AppTest {

    @Test
    public void newsPopUpShowsTheConfiguredPictureAndCloses() throws Exception {
        home();
        // After home() the news pop-up is the next activity started.
        DialogNotiActivity noti = next(DialogNotiActivity.class);
        ImageView picture = noti.findViewById(R.id.imNoti);
        // The picture loads from the configured URL, so SettingTest.shows is polled for up to ten
        // seconds.
        assertTrue(waitFor(10000, () -> SettingTest.shows(picture, "http://media.example/news/news_04_02_2016_a_l.png")));
        click(noti.findViewById(R.id.imClose));
        assertTrue(noti.isFinishing());
    }

    @Test
    public void trySingFromALinkOpensTheSaveScreenWithThePoints() throws Exception {
        home();
        File songs = new File(Environment.getExternalStorageDirectory(), "Pepsi KaraIdol Song");
        // Ten folders named 900 to 909, each holding one file "m", plus the folder song 104 gets,
        // make the eleven the final checks count on.
        for (int i = 0; i < 10; i++) new File(songs, "90" + i).mkdirs();
        for (int i = 0; i < 10; i++) new File(songs, "90" + i + "/m").createNewFile();
        // The metadata URL is taken from the server's getSong answer for song 104, the same value
        // the link carries.
        String data = post("http://api.singapp.example/thuam/getSong", "songId", "104", "appid", "YOUR_APP_ID")
                .getJSONObject("result").getString("metadata");
        Intent link = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("SONG_NAME", "City Rain").putExtra("URL_METADATA", data).putExtra("SONG_ID", 104);
        // resolveActivity returns null when no activity of this package accepts a browsable VIEW
        // intent, so the dereference fails the test in that case. The activity built below is
        // DialogActivity whatever name resolved.
        link.setClassName(link.getPackage(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, link).setup().get();
        SingActivity sing = next(SingActivity.class);
        // The solo start button is enabled once the song is ready; the final screen's save button
        // follows the sung run, hence the longer limit.
        assertTrue(waitFor(20000, () -> sing.findViewById(com.valdara.karaoke.lib.R.id.btn__frag_pre_sing__solo_start).isEnabled()));
        click(sing.findViewById(com.valdara.karaoke.lib.R.id.btn__frag_pre_sing__solo_start));
        assertTrue(waitFor(40000, () -> sing.findViewById(com.valdara.karaoke.lib.R.id.iv_frag_sing_final_screen_save) != null));
        click(sing.findViewById(com.valdara.karaoke.lib.R.id.iv_frag_sing_final_screen_save));
        assertTrue(sing.isFinishing());
        Intent result = shadowOf(sing).getResultIntent();
        // The sing screen's result code and intent are handed to the dialog with receiveResult,
        // which then starts the save screen.
        shadowOf(dialog).receiveResult(sing.getIntent(), shadowOf(sing).getResultCode(), result);
        SaveRecordActivity save = next(SaveRecordActivity.class);
        assertTrue(texts(save.getWindow().getDecorView()).contains("City Rain"));
        assertTrue(result.getIntExtra("keyExtraPepsiPoints", 0) > 0);
        assertEquals(result.getIntExtra("keyExtraPepsiPoints", 0), save.getIntent().getIntExtra("PEPSI_POINT", -1));
        // SCORE is the total score times 100 cut to an int. For example, a total of 0.873 gives
        // 87.3, then 87, which is compared as 87.0 with no tolerance.
        assertEquals((int) (result.getFloatExtra("keyExtraTotalScore", 0) * 100), save.getIntent().getFloatExtra("SCORE", -1), 0);
        // one of the eleven song folders made room, and none is left empty
        assertEquals(10, songs.list().length);
        // Each remaining folder must still hold at least one file.
        for (File song : songs.listFiles()) assertTrue(song.list().length > 0);
    }

    @Test
    public void trySingWithASongFolderMissingAFileDropsTheLoadingDialog() throws Exception {
        // Folder 104 holds only "m" and the metadata URL is empty, so loading fails during setup.
        // The error toast shows and the loading dialog is not left showing.
        File song = new File(Environment.getExternalStorageDirectory(), "Pepsi KaraIdol Song/104");
        song.mkdirs();
        new File(song, "m").createNewFile();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra("SONG_NAME", "City Rain").putExtra("URL_METADATA", "").putExtra("SONG_ID", 104)).setup().get();
        assertEquals(dialog.getString(R.string.msg_err), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
