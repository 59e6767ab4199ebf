/*
 * Checks the user's own profile tab and another user's profile screen against the test server. The
 * UI is driven through Robolectric, while static helpers post straight to the server's API through
 * LoginTest.post to set up state and read back what the app's taps changed. Each test signs a new
 * user in through the login screen that the user tab opens, and creates records, plus follows
 * where needed, through the API. It then waits for the lists to match. Record rows are opened with
 * swipe, a synthetic leftward drag, which the swipe-menu list answers by showing the row's menu.
 */
package com.vn.zenrovan.main.user;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.FollowActivity;
import com.vn.zenrovan.activity.LoginActivity;
import com.vn.zenrovan.activity.LoginTest;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.activity.SettingActivity;
import com.vn.zenrovan.helper.DatabaseHandler;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.Recorder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.vn.zenrovan.main.communication.CommunityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile tab and another user's profile. */
public class ProfileTest extends AppTest {

    static JSONArray own(String token) throws Exception {
        // Asks for page 1 with size 99 so that every record of a test user fits in one answer. The
        // tests compare the order of this array with the list rows.
        return LoginTest.post("https://api.karaoke.example/canhan/getAllRecorderOwner", "token", token, "page", "1", "size", "99")
                .getJSONArray("result");
    }

    static String isFollow(String account) throws Exception {
        // Asked with VTApp.gToken, so it reports whether the account the app is signed in as
        // follows the given one, as the string "1" or "0".
        return LoginTest.post("https://api.karaoke.example/Loading/getAccount", "token", VTApp.gToken, "accountId", account)
                .getJSONObject("result").getString("isFollow");
    }

    static void follow(String token, String account) throws Exception {
        LoginTest.post("https://api.karaoke.example/player/followingAccount", "token", token, "accountId", account, "type", "1");
    }

    static List<String> counts(View root, int records) {
        // Collects the records, followers and following counters, in that order. The records view
        // is a parameter because the own tab uses tv_number_record and the other user's screen
        // uses tv_numberRecord.
        List<String> l = new ArrayList<>();
        for (int id : new int[]{records, R.id.tv_number_follow, R.id.tv_number_following})
            l.add(((TextView) root.findViewById(id)).getText().toString());
        return l;
    }

    /** Swipes the row left as a finger does and returns its menu. */
    static ViewGroup menu(ListView list, int i) throws Exception {
        // The second test calls swipe without this draw, so its two deletes are tapped back to
        // back.
        ViewGroup menu = swipe(list, i);
        draw(list);
        return menu;
    }

    static ViewGroup swipe(ListView list, int i) {
        ViewGroup row = (ViewGroup) list.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        // Down, five moves 100 px further left every 20 ms, and up 500 px left of the start after
        // 120 ms. In the swipe-menu list, the first 100 px move with no vertical change passes the
        // usual touch slop, so the row slides. Lifting left of the down point then opens its menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int s = 1; s <= 5; s++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, MotionEvent.ACTION_MOVE, x - s * 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 500, y, 0));
        // The swipe-menu row adds its menu first and later inserts the content at index 0, so the
        // menu is the row's last child.
        return (ViewGroup) row.getChildAt(row.getChildCount() - 1);
    }

    @Test
    public void ownProfileCountsRecordsAndTheirMenu() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.lnUser));
        // The user tab opens the login screen, where a new user signs in. me keeps that user's
        // account id for the follow below.
        String token = newUser(next(LoginActivity.class), "Hoa"), me = VTApp.gAccountId;
        for (int i = 0; i < 3; i++) newRecord(token);
        follow(newUser(null, "Khoa"), me);
        follow(token, "u2");
        click(main.findViewById(R.id.lnUser));
        View root = main.getWindow().getDecorView();
        ListView list = main.findViewById(R.id.lv_recoder);
        assertTrue(waitFor(10000, () -> list.getCount() == 3 && texts(root).contains("Pepsi Point: 120")));
        // Three records, one follower (the second new user) and one followed account (u2).
        assertEquals(Arrays.asList("3", "1", "1"), counts(root, R.id.tv_number_record));

        ViewGroup menu = menu(list, 0);
        assertEquals(Arrays.asList("Xoa", "Public", "Share"), texts(menu));
        // The first record's id is read before the list changes, for the playback checks at the
        // end.
        String first = own(token).getJSONObject(0).getString("id");
        // Menu item 1 toggles the public flag. The server then reports "public" as "0", the row
        // shows its private icon, and the menu label turns to Private.
        click(menu.getChildAt(1));
        assertTrue(waitFor(10000, () -> own(token).getJSONObject(0).getString("public").equals("0")));
        draw(root);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imPrivate).getVisibility());
        assertEquals("Private", texts(menu(list, 0)).get(1));
        // Item 0 deletes the third row, leaving two records both on the server and in the list.
        click(menu(list, 2).getChildAt(0));
        assertTrue(waitFor(10000, () -> own(token).length() == 2 && list.getCount() == 2));
        click(menu(list, 1).getChildAt(2));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.dismiss();
        draw(root);

        click(list.getChildAt(0).findViewById(R.id.avtSinger));
        run(500);
        // The record id is the part at index 4 after splitting on "/". A link shaped like the one
        // checked at the video view (scheme, empty part, host, "record", id, "stream") puts the id
        // there.
        assertEquals(first, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getStringExtra("LINK_PLAY_AUDIO").split("/")[4]);
        list.performItemClick(list.getChildAt(0), 0, 0);
        PlayRecordActivity play = next(PlayRecordActivity.class);
        assertEquals("http://media.example/record/" + first + "/stream", shadowOf((VideoView) play.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals(View.VISIBLE, play.findViewById(R.id.imVideo).getVisibility());
        // Playing one's own record shows the video icon and hides the follow button.
        assertEquals(View.GONE, play.findViewById(R.id.btnTheodoi).getVisibility());
        click(play.findViewById(R.id.imAvatarPlay));
        assertEquals(1, started(MainActivity.class).getIntExtra("KEY_FromUserOwner", 0));
        click(main.findViewById(R.id.im_setting));
        started(SettingActivity.class);
        click(main.findViewById(R.id.ln_follow));
        assertEquals(0, started(FollowActivity.class).getIntExtra("type_follow", -1));
        click(main.findViewById(R.id.ln_following));
        assertEquals(1, started(FollowActivity.class).getIntExtra("type_follow", -1));
    }

    @Test
    public void thePlayedLastRecordAndTheOneAboveDeletedQuicklyLeaveTheRest() throws Exception {
        ActivityController<MainActivity> home = homeScreen();
        MainActivity main = home.get();
        click(main.findViewById(R.id.lnUser));
        String token = newUser(next(LoginActivity.class), "Vy");
        for (int i = 0; i < 4; i++) newRecord(token);
        click(main.findViewById(R.id.lnUser));
        ListView list = main.findViewById(R.id.lv_recoder);
        assertTrue(waitFor(10000, () -> list.getCount() == 4));
        draw(list);
        JSONArray all = own(token);
        // The fourth record is played first, so one of the rows deleted below is the one playing.
        click(list.getChildAt(3).findViewById(R.id.avtSinger));
        run(500);
        // both deletes are tapped before the server answers the first, and the screen is left
        swipe(list, 2).getChildAt(0).performClick();
        swipe(list, 3).getChildAt(0).performClick();
        // The screen stops before any answer is waited for, so the responses arrive while it is
        // stopped.
        home.pause().stop();
        assertTrue(waitFor(10000, () -> own(token).length() == 2 && list.getCount() == 2));
        home.restart().resume();
        draw(list);
        // The rows left must be the server's first two records in order. The deleted third and
        // fourth rows must be gone.
        for (int i = 0; i < 2; i++)
            assertEquals(all.getJSONObject(i).getString("songName"), texts(list.getChildAt(i)).get(0));
        click(main.findViewById(R.id.im_setting));
        started(SettingActivity.class);
        // The player still gets the Recorder of server record 1, so the list's data stays aligned
        // with its rows after both deletes.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Recorder r = started(PlayRecordActivity.class).getParcelableExtra("ZENROVAN_IDOL_RecordObject");
        assertEquals(all.getJSONObject(1).getString("id"), r.getId());
    }

    @Test
    public void anotherUsersProfileFollowsLikesAndListsFollowers() throws Exception {
        String bao = newUser(null, "Bao");
        newRecord(bao);
        // The profile's owner has two records, and rec is the second. id is that owner's account,
        // read from the record, and the next new user follows it, giving one follower.
        String rec = newRecord(bao), id = record(rec).getString("accountId"), fan = newUser(null, "Chi");
        follow(fan, id);
        MainActivity main = home();
        click(main.findViewById(R.id.lnUser));
        newUser(next(LoginActivity.class), "Anh");
        DatabaseHandler db = new DatabaseHandler(main);
        // The local table now says the signed-in user follows this account while the server does
        // not. This is the mismatch checked below.
        db.addAccountFolow(id);
        // the player checks the follow by following and unfollowing; the profile counts followers after both
        AtomicInteger checks = new AtomicInteger();
        VTApp.mRequestQueue.addRequestFinishedListener(r -> { if (r.getUrl().endsWith("followingAccount")) checks.incrementAndGet(); });
        click(row(main, 0, rec).findViewById(R.id.im_play));
        PlayRecordActivity player = next(PlayRecordActivity.class);
        assertTrue(waitFor(10000, () -> checks.get() == 2));
        click(player.findViewById(R.id.imAvatarPlay));
        // Built from the intent that the avatar tap started, since Robolectric only records
        // activities started by others.
        ActivityController<UserOwnerActivity> screen = Robolectric.buildActivity(UserOwnerActivity.class, started(UserOwnerActivity.class)).setup();
        UserOwnerActivity owner = screen.get();
        View root = owner.getWindow().getDecorView();
        Button label = owner.findViewById(R.id.btn_follow);
        ListView list = owner.findViewById(R.id.lv_record);
        assertTrue(waitFor(10000, () -> list.getCount() == 2 && texts(root).contains("Pepsi Point: 80")));
        // Two records, one follower and no followed accounts. The points line is the sign that the
        // profile has loaded.
        assertEquals(Arrays.asList("2", "1", "0"), counts(root, R.id.tv_numberRecord));
        // the local table says followed, the server says not: the server's answer shows
        assertEquals(owner.getString(R.string.theo_doi), label.getText().toString());
        // Four taps alternate follow and unfollow. After each one, the button turning enabled
        // again marks the answer, and the server, the local table and the label must all agree.
        for (String expect : new String[]{"1", "0", "1", "0"}) {
            click(label);
            assertTrue(waitFor(10000, () -> label.isEnabled()));
            assertEquals(expect, isFollow(id));
            assertEquals(expect.equals("1"), db.getAllAccount().contains(id));
            assertEquals(owner.getString(expect.equals("1") ? R.string.da_theo_doi : R.string.theo_doi), label.getText().toString());
        }
        // followed meanwhile from another screen, then the screen is left before the server refuses a second follow
        follow(VTApp.gToken, id);
        label.performClick();
        screen.pause().stop();
        assertTrue(waitFor(10000, () -> label.isEnabled()));
        screen.restart().resume();
        // The refused follow leaves the label at theo_doi even though the server already holds the
        // follow. One more tap then leaves the server at "1".
        assertEquals(owner.getString(R.string.theo_doi), label.getText().toString());
        click(label);
        assertTrue(waitFor(10000, () -> label.isEnabled()));
        assertEquals("1", isFollow(id));

        draw(root);
        click(list.getChildAt(0).findViewById(R.id.avtSinger));
        run(500);
        assertEquals(Arrays.asList("City Rain", "Bao"), texts(owner.findViewById(R.id.ln_play_audio)).subList(0, 2));
        assertEquals(rec, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("LINK_PLAY_AUDIO").split("/")[4]);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        click(owner.findViewById(R.id.avatar_song));
        // Tapping the cover of the playing song sends the service an intent with pause set to true
        // and opens no screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("pause", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(owner.findViewById(R.id.im_like_play_record));
        assertTrue(waitFor(10000, () -> record(rec).getInt("isLiked") == 1));

        click(owner.findViewById(R.id.ln_follow));
        FollowActivity followers = next(FollowActivity.class);
        ListView rows = followers.findViewById(R.id.lvFollow);
        assertTrue(waitFor(10000, () -> rows.getCount() == 2));
        draw(rows);
        // The follower rows are the earlier follower, then the signed-in user, whose row hides the
        // follow status icon. Tapping that row opens the main screen with KEY_FromUserOwner set.
        assertEquals(Arrays.asList("Chi", "Anh"), Arrays.asList(texts(rows.getChildAt(0)).get(0), texts(rows.getChildAt(1)).get(0)));
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.imStatusFollow).getVisibility());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(1, started(MainActivity.class).getIntExtra("KEY_FromUserOwner", 0));
    }
}
