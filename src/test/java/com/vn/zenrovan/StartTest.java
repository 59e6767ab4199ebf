/*
 * Drives the app's start under Robolectric: the intro pages leading to the home screen's song
 * list, and the splash when plain HTTP cannot connect, when the server configuration announces a
 * new version, and when the splash is closed mid-load. networkDown points the http.proxyPort
 * system property at a loopback port with no listener and returns the old value so the caller can
 * restore it. config reaches into StandInServer by reflection and returns its live configuration
 * object. The second test edits that object to change what the next splash receives, then puts it
 * back in a finally block.
 */
package com.vn.zenrovan;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.common.CommonActivity;
import com.vn.zenrovan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: intro pages, the splash with the server's configuration, the home screen's song tab. */
public class StartTest extends AppTest {

    /** Takes plain HTTP down (nothing listens where it goes); set http.proxyPort back to the port returned. */
    public static String networkDown() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Port 0 lets the OS pick a free loopback port; the socket closes on leaving the try, so
        // the port recorded below has nothing listening on it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", "" + s.getLocalPort());
        }
        return port;
    }

    /** The stand-in's server configuration, which the splash loads. */
    static JsonObject config() throws Exception {
        // getDeclaredField reaches private members and get(null) reads a static field, so "d" has
        // to be static on StandInServer. Its "config" field is then looked up on that object's
        // runtime class, and the JsonObject returned is that same instance, not a copy.
        Field d = StandInServer.class.getDeclaredField("d");
        d.setAccessible(true);
        Object data = d.get(null);
        Field c = data.getClass().getDeclaredField("config");
        c.setAccessible(true);
        return (JsonObject) c.get(data);
    }

    @Test
    public void introSplashThenHomeListsSongs() throws Exception {
        ViewPagerStyleActivity intro = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        // Four taps on the pager take the intro through to MainActivity, which next picks up.
        for (int i = 0; i < 4; i++) tap(pager);
        MainActivity main = next(MainActivity.class);
        // The song title comes from the server, so the check polls for up to ten seconds; the
        // "Hot" label is then checked once.
        assertTrue(waitFor(10000, () -> texts(main.getWindow().getDecorView()).contains("Morning Light")));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Hot"));
    }

    @Test
    public void splashTriesAgainAfterAFailurePutsOffAnUpdateAndIsLeftWhileLoading() throws Exception {
        // With the intro flag stored, the activity shows the splash and its start button instead
        // of the swipe pages the first test goes through.
        CommonActivity.putBoolen("PEPSI_KARA_INTRO_FIRST", true);
        String port = networkDown();
        ViewPagerStyleActivity splash;
        try {
            splash = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get();
            assertTrue(waitFor(10000, () -> splash.findViewById(R.id.btn_start) != null
                    && splash.findViewById(R.id.btn_start).isEnabled()));
        } finally {
            // Restoring the proxy port in finally keeps later requests working even if the wait
            // fails.
            System.setProperty("http.proxyPort", port);
        }
        Button start = splash.findViewById(R.id.btn_start);
        // After the failed load the start button reads "try again", and clicking it finishes this
        // splash.
        assertEquals(splash.getString(R.string.try_again), start.getText().toString());
        click(start);
        assertTrue(waitFor(10000, () -> splash.isFinishing()));

        // seed is a deep copy taken before any edit, so the finally block has the original values
        // to copy back over the live object.
        JsonObject config = config(), seed = config.deepCopy();
        try {
            config.addProperty("new_version", "1");
            ViewPagerStyleActivity later = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get();
            assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
            // Declining the update dialog with its negative button finishes the splash.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            assertTrue(waitFor(5000, () -> later.isFinishing()));

            // left before the server, busy, answers: no answer reaches the closed splash
            config.addProperty("run", 0);
            config.addProperty("code", 4290);
            ActivityController<ViewPagerStyleActivity> left = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup();
            // Runs main-looper tasks one at a time until the start button appears, capped at 1000
            // so a splash that never shows it cannot hang the test. The activity is then torn down
            // and run(2000) lets any late reply arrive after destroy; nothing is asserted after
            // that, so the test only needs nothing to throw.
            for (int i = 0; i < 1000 && left.get().findViewById(R.id.btn_start) == null; i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            left.pause().stop().destroy();
            run(2000);
        } finally {
            // add replaces the value under an existing key, so each seeded key gets its original
            // back.
            for (String k : seed.keySet()) config.add(k, seed.get(k));
        }
    }
}
