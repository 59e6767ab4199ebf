/*
 * Tests the logged-in user's follower and following lists opened from the profile tab. list asks
 * the server for one of the user's lists with the current token and a page size of 99; the checks
 * read type 1 as the accounts the user follows. open clicks a profile entry, waits until
 * FollowActivity's list holds an exact count and draws it so rows exist to click. The test
 * registers a user, has 31 new users follow them and follows u2 itself, then pages, follows back,
 * unfollows and opens profiles.
 */
package com.vn.zenrovan.activity;

import android.widget.ListView;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.main.user.UserOwnerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.StandInServer;

import static com.vn.zenrovan.main.communication.CommunityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The own follower and following lists, from the profile tab. */
public class FollowTest extends AppTest {

    static JSONArray list(int type) throws Exception {
        // A size of 99 lets one call return the whole list these checks need.
        return LoginTest.post("https://api.service.example/canhan/getAccountFollowingFollower", "token", VTApp.gToken,
                "type", "" + type, "size", "99").getJSONArray("result");
    }

    static ListView open(MainActivity main, int id, int count) throws Exception {
        click(main.findViewById(id));
        ListView rows = next(FollowActivity.class).findViewById(R.id.lvFollow);
        assertTrue(waitFor(10000, () -> rows.getCount() == count));
        // draw lays the list out, so getChildAt returns rows.
        draw(rows);
        return rows;
    }

    @Test
    public void ownListsPageFollowBackUnfollowAndOpenProfiles() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.lnUser));
        // newUser registers and logs in from the login screen and returns the token; gAccountId
        // then holds this user's id.
        String token = newUser(next(LoginActivity.class), "Phuong"), me = VTApp.gAccountId;
        for (int i = 0; i < 31; i++)
            LoginTest.post("https://api.karaoke.example/player/followingAccount", "token", newUser(null, "Fan" + i), "accountId", me, "type", "1");
        LoginTest.post("https://api.karaoke.example/player/followingAccount", "token", token, "accountId", "u2", "type", "1");
        click(main.findViewById(R.id.lnUser));
        // 31 is the follower count shown on the profile tab.
        assertTrue(waitFor(10000, () -> texts(main.getWindow().getDecorView()).contains("31")));

        // The first page holds 30 rows; selecting the last one and drawing it makes the list fetch
        // the rest, bringing it to 31.
        ListView fans = open(main, R.id.ln_follow, 30);
        fans.setSelection(29);
        draw(fans);
        assertTrue(waitFor(10000, () -> fans.getCount() == 31));
        fans.setSelection(0);
        draw(fans);
        // Following back the first fan adds them after u2 in the user's following list, hence
        // index 1.
        click(fans.getChildAt(0).findViewById(R.id.imStatusFollow));
        assertTrue(waitFor(10000, () -> list(1).length() == 2));
        assertEquals("Fan0", list(1).getJSONObject(1).getString("nickname"));
        fans.performItemClick(fans.getChildAt(0), 0, 0);
        assertEquals(list(1).getJSONObject(1).getString("id"), started(UserOwnerActivity.class).getStringExtra("KEY_ACCOUNT_ID"));

        // left and come back to before the server answers: the list still loads
        click(main.findViewById(R.id.ln_following));
        ActivityController<FollowActivity> left;
        // The activity is paused and resumed while the StandInServer class monitor is held. Any
        // server code synchronized on that class waits until both steps are done, so its answer
        // arrives on a resumed screen.
        synchronized (StandInServer.class) {
            left = Robolectric.buildActivity(FollowActivity.class, started(FollowActivity.class)).setup();
            left.pause().resume();
        }
        // The two rows are u2 and the fan followed back.
        assertTrue(waitFor(10000, () -> ((ListView) left.get().findViewById(R.id.lvFollow)).getCount() == 2));

        ListView following = open(main, R.id.ln_following, 2);
        // The first following row shows only u2's nickname, Binh.
        assertEquals(Arrays.asList("Binh"), texts(following.getChildAt(0)));
        // Unfollowing u2 leaves only Fan0 in the list.
        click(following.getChildAt(0).findViewById(R.id.imStatusFollow));
        assertTrue(waitFor(10000, () -> list(1).length() == 1));
        assertEquals("Fan0", list(1).getJSONObject(0).getString("nickname"));
        following.performItemClick(following.getChildAt(0), 0, 0);
        assertEquals("u2", started(UserOwnerActivity.class).getStringExtra("KEY_ACCOUNT_ID"));
    }
}
