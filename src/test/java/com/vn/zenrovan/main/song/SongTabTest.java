/*
 * Drives the main screen's song tab through Robolectric in one long test, where each step builds
 * on the state the earlier steps left: the list in each pager tab, the cover pager's own rotation,
 * the loading dialog after a song tap, and the tab strip following a swipe. Other test classes
 * also use the two public helpers. list reaches a tab's ListView through fragment tags. idle moves
 * the paused main looper's clock, so timed work such as the cover rotation runs without real
 * waiting.
 */
package com.vn.zenrovan.main.song;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.StartTest;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static com.vn.zenrovan.main.communication.CommunityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song tab: tabs from the first program's song filters, rotating covers, a song list per tab. */
public class SongTabTest extends AppTest {

    public static ListView list(MainActivity main, int tab) {
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag(SongTabFragment.class.getName());
        // FragmentPagerAdapter tags each page with "android:switcher:" plus the pager id and the
        // item id, which by default is the position, so tab 0 and 1 mean pages 0 and 1. A page the
        // pager has not created yet gives null, and the next line then throws.
        Fragment f = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        return f.getView().findViewById(R.id.lv_Song);
    }

    public static void idle(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        run(100);
    }

    @Test
    public void tabsListSongsCoversRotateIndicatorFollowsPager() throws Exception {
        CommonActivity.putBoolen("PEPSI_KARA_INTRO_FIRST", true);
        Robolectric.buildActivity(ViewPagerStyleActivity.class).setup();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        home.pause().stop().restart().resume(); // home left while the songs load
        MainActivity main = home.get();
        assertTrue(waitFor(10000, () -> texts(list(main, 0)).contains("City Rain")));
        assertEquals(Arrays.asList("Morning Light", "Lan", "River Song", "Minh", "Two Hearts", "Lan & Minh", "City Rain", "Hoa"),
                texts(list(main, 0)));
        ViewPager covers = main.findViewById(R.id.viewpager);
        assertEquals(2, covers.getAdapter().getCount());
        idle(7);
        // With two covers, 7 s of looper time is enough for the cover pager to move from page 0 to
        // page 1 on its own.
        assertEquals(1, covers.getCurrentItem());
        // a tap on the covers keeps one rotation: two turns in 12 s
        int[] turns = {0};
        covers.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        tap(covers);
        // Reset after the tap so that only selections during the 12 s below count. A tap that
        // started a second timer would push the count above 2.
        turns[0] = 0;
        idle(12);
        assertEquals(2, turns[0]);

        // a song's loading dialog closes when its download fails, and when home is left during it
        ListView songs = list(main, 0);
        // The returned value is the previous proxy port. The finally block puts it back, so the
        // requests after this step, and later tests, reach the server even if the assertion fails.
        String port = StartTest.networkDown();
        try {
            songs.performItemClick(songs.getChildAt(1), 1, 0);
            assertTrue(waitFor(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // With the network back, the same row is tapped again and home is left while its dialog is
        // up. After the return, that dialog must be closed too.
        songs.performItemClick(songs.getChildAt(1), 1, 0);
        home.pause().stop().restart().resume();
        run(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ViewPager pager = main.findViewById(R.id.pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.pagertitle)).getChildAt(0);
        assertEquals(Arrays.asList("Hot", "New"), texts(tabs));
        click(tabs.getChildAt(1));
        draw(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(waitFor(10000, () -> texts(list(main, 1)).contains("Blue Sky")));
        assertEquals(Arrays.asList("River Song", "Minh", "City Rain", "Hoa", "Evening Duet", "Hoa & Tuan", "Blue Sky", "Tuan"),
                texts(list(main, 1)));

        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Seven events 20 ms apart: down at x 100, moves at 180, 260, 340, 420 and 500, up at 580.
        // That is a 480 px drag to the right in 120 ms, which takes the pager from page 1 back to
        // page 0.
        for (int i = 0; i <= 6; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100 + i * 80, y, 0));
        draw(pager);
        assertEquals(0, pager.getCurrentItem());
        // The tab strip's selection must follow the swipe, not only the tab clicks.
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }
}
