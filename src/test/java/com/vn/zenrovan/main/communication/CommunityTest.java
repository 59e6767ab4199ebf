/*
 * Holds shared helpers that other tests import, plus three tests of the community tab. home() and
 * homeScreen() start the app as a returning user. newUser() and newRecord() create data on the
 * server directly, and records() and record() read what the server lists. row() and started() find
 * the matching row on screen and the intent the app launched. Tests create their data first, then
 * open the tab and match server positions to list rows. Those are off by one, because position 0
 * of each list holds no record.
 */
package com.vn.zenrovan.main.communication;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;
import com.vn.zenrovan.activity.LoginActivity;
import com.vn.zenrovan.activity.LoginTest;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.Recorder;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community tab: a tab per filter, record rows with paging, the player and the mini player. */
public class CommunityTest extends AppTest {

    /** A returning user's start: the splash alone, then home. */
    public static MainActivity home() throws Exception {
        // Marking the intro as already seen lets the splash screen go straight to home, which
        // next() then picks up.
        CommonActivity.putBoolen("PEPSI_KARA_INTRO_FIRST", true);
        Robolectric.buildActivity(ViewPagerStyleActivity.class).setup();
        return next(MainActivity.class);
    }

    /** The same start, with the home screen's lifecycle at hand. */
    public static ActivityController<MainActivity> homeScreen() throws Exception {
        CommonActivity.putBoolen("PEPSI_KARA_INTRO_FIRST", true);
        Robolectric.buildActivity(ViewPagerStyleActivity.class).setup();
        // Building MainActivity from the started intent, instead of taking it from next(), returns
        // its controller, so a test can pause, stop and restart the screen.
        return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
    }

    /** A freshly registered account's token; logged in through login when it is given. */
    public static String newUser(LoginActivity login, String nick) throws Exception {
        String email = nick + System.nanoTime() + "@example.com";
        String token = LoginTest.post("https://api.music-app.example/canhan/Register", "email", email, "nickname", nick,
                "password", "secret9").getJSONObject("result").getJSONObject("info").getString("token");
        if (login != null) LoginTest.logIn(login, email, "secret9");
        return token;
    }

    /** A public record of the token's account, saved and uploaded as the app sends it. */
    public static String newRecord(String token) throws Exception {
        // One entity is sent twice. The first request returns the record id, and the second
        // carries the same parts again, plus that id and a one-byte stream body.
        MultipartEntity save = new MultipartEntity();
        for (String[] kv : new String[][]{{"token", token}, {"songId", "104"}, {"point", "40"}, {"typeSongId", "1"}})
            save.addPart(kv[0], new StringBody(kv[1]));
        String id = new JSONObject(CommonActivity.httpRequest(save, "https://upload.example/save/saveRecorder"))
                .getJSONObject("result").getString("recordId");
        save.addPart("recordId", new StringBody(id));
        save.addPart("linkStream", new ByteArrayBody(new byte[]{1}, "mix"));
        CommonActivity.httpRequest(save, "https://upload.example/save/saveRecorder");
        return id;
    }

    /** The records of a community filter as the server lists them to the logged-in user. */
    public static JSONArray records(int filter) throws Exception {
        // A size of 999 returns the whole filter on one page, so the array indexes follow the
        // order of the app's list.
        return LoginTest.post("https://api.songapp.example/congdong/getListRecorders", "filterId", "" + filter, "page", "1",
                "size", "999", "token", VTApp.gToken).getJSONArray("result");
    }

    public static JSONObject record(String id) throws Exception {
        JSONArray a = records(21);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        return null;
    }

    /** Opens the community tab and returns the row of the record in the list of tab 0 (filter 21) or 1 (22). */
    public static View row(MainActivity main, int tab, String id) throws Exception {
        click(main.findViewById(R.id.lnCommom));
        ListView list = ((ViewPager) main.findViewById(R.id.viewpager)).getChildAt(tab).findViewById(R.id.lv_songs);
        assertTrue(waitFor(10000, () -> list.getCount() > 1));
        JSONArray a = records(21 + tab);
        int pos = 0;
        while (!a.getJSONObject(pos).getString("id").equals(id)) pos++;
        // Selecting pos+1 and drawing lays the row out. Its child index is its list position minus
        // the first visible position: for example, pos 3 with first visible 2 gives child 2.
        list.setSelection(pos + 1);
        draw(list);
        return list.getChildAt(pos + 1 - list.getFirstVisiblePosition());
    }

    /** The latest activity the app started (of that type, unless null), not created. */
    public static Intent started(Class<? extends Activity> type) throws Exception {
        Intent[] i = new Intent[1];
        assertTrue(waitFor(20000, () -> {
            // Intents of other types are consumed while the queue is drained, so a later call
            // cannot see them.
            while ((i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
                if (type == null || i[0].getComponent().getClassName().equals(type.getName())) return true;
            return false;
        }));
        return i[0];
    }

    @Test
    public void tabsListRecordsAndTheMiniPlayerLikesAndCountsAView() throws Exception {
        MainActivity main = home();
        click(main.findViewById(R.id.lnUser));
        newUser(next(LoginActivity.class), "Cong");
        int views = record("r3").getInt("totalReview");
        View root = main.getWindow().getDecorView(), row = row(main, 1, "r3");
        assertTrue(texts(root).containsAll(Arrays.asList("Newest", "Most liked")));
        assertEquals(2, ((ViewPager) root.findViewById(R.id.viewpagerimage)).getAdapter().getCount());
        ListView list = (ListView) row.getParent();
        list.setSelection(0);
        draw(list);
        // With the list scrolled to its top, child 1 is the first record, and only that row shows
        // the cup.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.im_cup).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.im_cup).getVisibility());
        click(row(main, 1, "r3").findViewById(R.id.rel_play_audio));
        run(500);
        // After 500 ms on the looper, play has started a service with the record's stream link.
        Intent svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://media.example/record/r3/stream", svc.getStringExtra("LINK_PLAY_AUDIO"));
        assertEquals(Arrays.asList("River Song", "Binh"), texts(main.findViewById(R.id.ln_play_audio)));
        click(main.findViewById(R.id.im_like_record));
        assertTrue(waitFor(10000, () -> record("r3").getInt("isLiked") == 1));
        assertTrue(waitFor(10000, () -> record("r3").getInt("totalReview") > views));
    }

    @Test
    public void pagesLoadOnScrollThePlayButtonOpensThePlayerAndLikeNeedsLogin() throws Exception {
        String token = newUser(null, "Trang");
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 26; i++) mine.add(newRecord(token));
        try {
            MainActivity main = home();
            JSONArray all = records(21);
            ListView list = (ListView) row(main, 0, all.getJSONObject(0).getString("id")).getParent();
            // 26 rows are position 0 plus a first page of 25 records.
            assertEquals(26, list.getCount());
            // Selecting the last row and drawing it asks for the next page. With two pages loaded,
            // the count is 1 plus the total capped at 50.
            list.setSelection(25);
            draw(list);
            assertTrue(waitFor(10000, () -> list.getCount() == 1 + Math.min(all.length(), 50)));
            click(row(main, 0, all.getJSONObject(0).getString("id")).findViewById(R.id.im_play));
            Recorder r = started(PlayRecordActivity.class).getParcelableExtra("ZENROVAN_IDOL_RecordObject");
            assertEquals(all.getJSONObject(0).getString("id"), r.getId());
            click(list.getChildAt(2).findViewById(R.id.rel_play_audio));
            run(500);
            click(main.findViewById(R.id.im_like_record));
            started(LoginActivity.class);
        } finally {
            // This runs even if an assertion fails, and sends action type 1 for each created
            // record with its owner's token.
            for (String id : mine)
                LoginTest.post("https://api.karaoke.example/player/actionAllRecord", "recordId", id, "type", "1", "token", token);
        }
    }

    @Test
    public void leftBeforeTheFirstPagesTheTabsLoadOnReturnAndCoversKeepTheirPace() throws Exception {
        ActivityController<MainActivity> home = homeScreen();
        MainActivity main = home.get();
        // performClick is used directly, so the tabs' loading work stays queued on the main looper
        // instead of running.
        main.findViewById(R.id.lnCommom).performClick();
        // the screen is left while both tabs wait for their first page
        ViewPager tabs;
        // Tasks run one at a time, up to 5000, until tab 1 exists with its progress bar visible,
        // which means both tabs are waiting for a first page.
        for (int n = 0; n < 5000 && ((tabs = main.findViewById(R.id.viewpager)).getChildCount() < 2
                || tabs.getChildAt(1).findViewById(R.id.progressbar) == null
                || tabs.getChildAt(1).findViewById(R.id.progressbar).getVisibility() != View.VISIBLE); n++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        tabs = main.findViewById(R.id.viewpager);
        home.pause().stop();
        run(500);
        home.restart().resume();
        for (int i = 0; i < 2; i++) {
            ListView list = tabs.getChildAt(i).findViewById(R.id.lv_songs);
            assertTrue(waitFor(10000, () -> list.getCount() > 1 && list.getVisibility() == View.VISIBLE));
        }

        ViewPager covers = main.findViewById(R.id.viewpagerimage);
        // Seven idle seconds allow exactly one change at the five-second pace, so the covers stand
        // on item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, covers.getCurrentItem());
        // taps that do not drag leave one cover change every five seconds
        for (int i = 0; i < 3; i++) tap(covers);
        int changes = 0, item = covers.getCurrentItem();
        // 80 steps of 250 ms span 20 seconds. Because item is read again after every step, each
        // step counts at most one change.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (covers.getCurrentItem() != item) changes++;
            item = covers.getCurrentItem();
        }
        assertEquals(3, changes);
    }
}
