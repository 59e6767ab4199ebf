/*
 * Tests a record opened from the home screen's list: playback, the view count, and actions that
 * start login while logged out and work once logged in. Those actions are liking, reporting,
 * following, comments, sharing, the owner's profile and singing the song, ending with a song
 * folder that lacks a file. The second test checks that after an SMS share and singing another
 * record's song, singing r3's song again leads to a save screen for r3's song. isFollow asks the
 * server whether the current user follows an account, and server state is read back through record
 * and isFollow.
 */
package com.vn.zenrovan.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.valdara.karaoke.lib.SingActivity;
import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.user.UserOwnerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.vn.zenrovan.main.communication.CommunityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A record opened from the community list: playback, then its actions logged out and logged in. */
public class PlayRecordTest extends AppTest {

    static String isFollow(String account) throws Exception {
        // The account is fetched with the current token; the checks read its isFollow field as "1"
        // or "0".
        return LoginTest.post("https://api.karaoke.example/Loading/getAccount", "token", VTApp.gToken, "accountId", account)
                .getJSONObject("result").getString("isFollow");
    }

    @Test
    public void playsAndItsActionsAskForLoginThenWork() throws Exception {
        MainActivity main = home();
        click(row(main, 1, "r2").findViewById(R.id.im_play));
        PlayRecordActivity play = next(PlayRecordActivity.class);
        VideoView video = play.findViewById(R.id.videoView);
        SeekBar bar = play.findViewById(R.id.sbPlay);
        TextView count = play.findViewById(R.id.txtNumberReview);
        // The view count shown before playback, which must rise by one once playback starts.
        int views = Integer.parseInt(count.getText().toString());
        assertEquals("http://media.example/record/r2/stream", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, play.findViewById(R.id.imVideo).getVisibility());
        // The duration is set on the shadow and the prepared listener fired by hand, in place of
        // media preparing.
        shadowOf(video).setDuration(4000);
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        tap(bar);
        // After the tap, 1200 ms of scheduled work lets the progress updates run. The 4000 ms
        // duration shows as "00:04" and becomes the bar's maximum.
        run(1200);
        assertEquals("00:04", ((TextView) play.findViewById(R.id.txtTotalTime)).getText().toString());
        assertEquals(4000, bar.getMax());
        assertTrue(bar.getProgress() > 0 && bar.getProgress() == video.getCurrentPosition());
        assertTrue(waitFor(10000, () -> count.getText().toString().equals("" + (views + 1))));
        assertTrue(record("r2").getInt("totalReview") > views);

        TextView like = play.findViewById(R.id.likeRecord), report = play.findViewById(R.id.txtReport);
        TextView follow = play.findViewById(R.id.btnTheodoi);
        click(follow);
        // Logged out, follow and report each just start the login screen; like does too, and that
        // login is completed as Phat.
        started(LoginActivity.class);
        click(report);
        started(LoginActivity.class);
        click(like);
        newUser(next(LoginActivity.class), "Phat");
        // The like tapped before login is not applied, so isLiked is still 0.
        assertEquals(0, record("r2").getInt("isLiked"));
        click(like);
        assertTrue(waitFor(10000, () -> record("r2").getInt("isLiked") == 1));
        click(like);
        // Unliking turns the like label back to black; reporting turns the report label red.
        assertTrue(waitFor(10000, () -> record("r2").getInt("isLiked") == 0 && like.getCurrentTextColor() == Color.BLACK));
        click(report);
        assertTrue(waitFor(10000, () -> report.getCurrentTextColor() == Color.RED));
        click(follow);
        // Following stores u2 in the local account database and the server reports isFollow "1";
        // unfollowing undoes both and restores the label.
        assertTrue(waitFor(10000, () -> isFollow("u2").equals("1") && new DatabaseHandler(play).getAllAccount().contains("u2")));
        assertEquals(play.getString(R.string.da_theo_doi), follow.getText().toString());
        click(follow);
        assertTrue(waitFor(10000, () -> isFollow("u2").equals("0") && !new DatabaseHandler(play).getAllAccount().contains("u2")));
        assertEquals(play.getString(R.string.theo_doi), follow.getText().toString());

        click(play.findViewById(R.id.commentRecord));
        FacebookCommentActivity comment = next(FacebookCommentActivity.class);
        assertEquals("http://service.example/comment/r2", shadowOf((WebView) comment.findViewById(R.id.webviewComment)).getLastLoadedUrl());
        // The comment page is loaded for r2 with mixed content never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) comment.findViewById(R.id.webviewComment)).getSettings().getMixedContentMode());
        click(play.findViewById(R.id.shareRecord));
        Dialog share = ShadowDialog.getLatestDialog();
        // The share text that every channel must carry.
        String text = "I sang Two Hearts! Listen: http://share.example/bh/r2";
        click(share.findViewById(R.id.btnShareSms));
        assertEquals(text, started(null).getStringExtra("sms_body"));
        // a device whose messaging app does not take that intent
        shadowOf(play.getApplication()).checkActivities(true);
        click(share.findViewById(R.id.btnShareSms));
        shadowOf(play.getApplication()).checkActivities(false);
        assertEquals(play.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        click(share.findViewById(R.id.btnShareMail));
        // Mail sharing starts a chooser whose wrapped intent carries the text.
        assertEquals(text, ((Intent) started(null).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(share.findViewById(R.id.btnShareGp));
        // This channel may add to the text, so only its start is compared.
        assertTrue(started(null).getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
        click(share.findViewById(R.id.btnShareFb));
        assertFalse(share.isShowing());

        click(play.findViewById(R.id.imAvatarPlay));
        assertEquals("u2", started(UserOwnerActivity.class).getStringExtra("KEY_ACCOUNT_ID"));
        click(play.findViewById(R.id.txtThuAm));
        Intent sing = started(SingActivity.class);
        // The sing screen gets the record's song id and title.
        assertEquals("103", sing.getStringExtra("argSongID"));
        assertEquals("Two Hearts", sing.getStringExtra("argSongTitle"));

        // the song's data lacks a file: the loading dialog goes, with the message
        new File(Environment.getExternalStorageDirectory(), "Pepsi KaraIdol Song/103/b").delete();
        click(play.findViewById(R.id.txtThuAm));
        assertTrue(waitFor(10000, () -> play.getString(R.string.song_is_inavlid).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void singingTheSameSongAfterASmsShareOpensTheSaveScreen() throws Exception {
        MainActivity main = home();
        click(row(main, 1, "r3").findViewById(R.id.im_play));
        PlayRecordActivity play = next(PlayRecordActivity.class);
        click(play.findViewById(R.id.shareRecord));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnShareSms));
        // started(null) takes the SMS intent so the next check sees the sing screen.
        started(null);
        click(play.findViewById(R.id.txtThuAm));
        Intent sing = started(SingActivity.class);
        // A sung result built by hand: mix path, total score 0.5, 7 points and a duration.
        Intent sung = new Intent().putExtra("keyExtraMixFilePath", "/mix")
                .putExtra("keyExtraTotalScore", 0.5f).putExtra("keyExtraPepsiPoints", 7).putExtra("keyExtraSongDurationSec", 9000);
        shadowOf(play).receiveResult(sing, android.app.Activity.RESULT_OK, sung);
        assertEquals(7, started(SaveRecordActivity.class).getIntExtra("PEPSI_POINT", 0));

        // another record's song, then this song again, its data kept: the save screen shows this song
        click(row(main, 1, "r2").findViewById(R.id.im_play));
        // A second play screen for r2 starts singing its own song. The first screen then sings
        // r3's song again and receives the same result.
        click(next(PlayRecordActivity.class).findViewById(R.id.txtThuAm));
        started(SingActivity.class);
        click(play.findViewById(R.id.txtThuAm));
        shadowOf(play).receiveResult(started(SingActivity.class), android.app.Activity.RESULT_OK, sung);
        // River Song is the song of r3, the record this screen plays.
        assertTrue(texts(next(SaveRecordActivity.class).getWindow().getDecorView()).contains("River Song"));
    }
}
