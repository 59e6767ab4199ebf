/*
 * Tests the search panel opened from the home screen. type() appends text, waits for the loading
 * indicator to hide, lays out the result list and returns its texts, so each call sees the results
 * for the whole text so far. The main test walks through one session: text that grows and shrinks,
 * a song row that starts singing, a download that fails, the singer search, paging over a new
 * singer's 26 records, cancel, and an already downloaded result. The second test recreates the
 * screen during a download.
 */
package com.vn.zenrovan.main.search;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.valdara.karaoke.lib.SingActivity;
import com.vn.zenrovan.AppTest;
import com.vn.zenrovan.R;
import com.vn.zenrovan.StartTest;
import com.vn.zenrovan.activity.PlayRecordActivity;
import com.vn.zenrovan.activity.SaveRecordActivity;
import com.vn.zenrovan.activity.SingSaveUploadTest;
import com.vn.zenrovan.main.MainActivity;
import com.vn.zenrovan.model.Recorder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.vn.zenrovan.activity.LoginTest.post;
import static com.vn.zenrovan.main.communication.CommunityTest.home;
import static com.vn.zenrovan.main.communication.CommunityTest.newRecord;
import static com.vn.zenrovan.main.communication.CommunityTest.newUser;
import static com.vn.zenrovan.main.communication.CommunityTest.started;
import static com.vn.zenrovan.main.song.SongTabTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the song tab: songs and singers' records as the text grows, paging, a row sings or plays, cancel. */
public class SearchTest extends AppTest {

    static List<String> type(MainActivity main, String s) throws Exception {
        ((EditText) main.findViewById(R.id.edt_search)).append(s);
        assertTrue(waitFor(10000, () -> !main.findViewById(R.id.progress_loading).isShown()));
        draw(main.findViewById(R.id.lv_search));
        return texts(main.findViewById(R.id.lv_search));
    }

    @Test
    public void songsAndRecordsAsTextGrowsPagingRowsSingOrPlayCancelReturns() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(10000, () -> texts(main.getWindow().getDecorView()).contains("Morning Light")));
        click(main.findViewById(R.id.ln_search_btn));
        assertFalse(main.findViewById(R.id.ln_tab_bottom).isShown());
        EditText text = main.findViewById(R.id.edt_search);
        ListView list = main.findViewById(R.id.lv_search);
        assertEquals(Arrays.asList("Morning Light", "Lan", "River Song", "Minh", "Two Hearts", "Lan & Minh",
                "City Rain", "Hoa", "Evening Duet", "Hoa & Tuan"), type(main, "o"));
        assertEquals(Arrays.asList("River Song", "Minh"), type(main, "n"));
        assertEquals(Collections.emptyList(), type(main, "x"));
        // Deleting the third character takes the text back to two letters. Appending nothing then
        // just reads the list again.
        text.getText().delete(2, 3);
        assertEquals(Arrays.asList("River Song", "Minh"), type(main, ""));

        text.setText("");
        assertEquals(Arrays.asList("Blue Sky", "Tuan"), type(main, "sky"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        File media = new File(started(SingActivity.class).getStringExtra("argMediaPath"));
        // The song's media must be on disk, in a folder named after song id 106.
        assertTrue(media.exists() && media.getPath().endsWith("Pepsi KaraIdol Song/106/m"));
        // the song's data fails to download: the loading dialog closes
        text.setText("");
        type(main, "duet");
        // networkDown() returns the HTTP proxy port it replaced. That port is restored in finally,
        // so later steps can reach the network.
        String port = StartTest.networkDown();
        try {
            list.performItemClick(list.getChildAt(0), 0, 0);
            assertTrue(waitFor(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            System.setProperty("http.proxyPort", port);
        }

        click(main.findViewById(R.id.txt_user));
        // typed faster than the answers come: one answer shows, no doubled rows
        text.append("b");
        assertEquals(Arrays.asList("Binh", "River Song", "Binh", "Two Hearts"), type(main, "i"));
        list.performItemClick(list.getChildAt(1), 1, 0);
        Recorder record = started(PlayRecordActivity.class).getParcelableExtra("ZENROVAN_IDOL_RecordObject");
        assertEquals("r2", record.getId());

        // 26 records of a new singer, 25 a page; a longer text starts again at page 1
        String nick = "Pg" + (100000 + System.nanoTime() % 900000), token = newUser(null, nick);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 26; i++) ids.add(newRecord(token));
        text.setText("");
        try {
            for (String s : new String[]{nick.substring(0, 7), nick.substring(7)}) {
                type(main, s);
                // Each new text shows page 1 with 25 rows. Scrolling to row 24 loads the next page
                // and brings the 26th row.
                assertEquals(25, list.getCount());
                list.setSelection(24);
                draw(list);
                assertTrue(waitFor(10000, () -> list.getCount() == 26));
            }
        } finally {
            for (String id : ids)
                post("https://api.karaoke.example/player/actionAllRecord", "type", "1", "token", token, "recordId", id);
        }

        click(main.findViewById(R.id.txt_huy));
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.ln_tab_bottom).isShown());
        assertTrue(texts(main.getWindow().getDecorView()).contains("Morning Light"));
        ViewPager covers = main.findViewById(R.id.viewpager);
        idle(2);
        int cover = covers.getCurrentItem();
        idle(6);
        // The covers change on their own between the two idles, which shows the home screen is
        // running again after cancel.
        assertNotEquals(cover, covers.getCurrentItem());

        // a song from the list, then the search result already downloaded: no download, and its own name to save
        SingSaveUploadTest.sing(main);
        click(main.findViewById(R.id.ln_search_btn));
        type(main, "sky");
        ListView found = main.findViewById(R.id.lv_search);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // There is no wait: the search result was already downloaded, so the library intent is the
        // next started activity.
        Intent singing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SingActivity.class.getName(), singing.getComponent().getClassName());
        // Score 0.5 and duration 9000 pass both the time and the score checks, so the save screen
        // opens, naming the searched song rather than the one sung before.
        shadowOf(main).receiveResult(singing, Activity.RESULT_OK,
                new Intent().putExtra("keyExtraTotalScore", 0.5f).putExtra("keyExtraSongDurationSec", 9000));
        assertTrue(texts(next(SaveRecordActivity.class).getWindow().getDecorView()).contains("Blue Sky"));
    }

    /** The screen turns while a song downloads: the download of the screen that is gone is dropped. */
    @Test
    public void turnedWhileASongDownloads() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(10000, () -> main.findViewById(R.id.ln_search_btn) != null));
        click(main.findViewById(R.id.ln_search_btn));
        type(main, "duet");
        ListView list = main.findViewById(R.id.lv_search);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // recreate() replaces the screen while the download started by the tap is still running,
        // and 3 seconds on the looper let that download end against the screen that is gone.
        main.recreate();
        run(3000);
    }
}
