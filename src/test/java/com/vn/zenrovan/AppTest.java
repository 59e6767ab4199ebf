package com.vn.zenrovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in server, the way a user drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** No token, password or e-mail went over plain HTTP. */
    @After
    public void noSecretInCleartext() {
        List<String> sent = new ArrayList<>(StandInServer.cleartext);
        StandInServer.cleartext.clear();
        if (!sent.isEmpty()) throw new AssertionError("sent in cleartext: " + sent);
    }

    /** Lets the main looper and the app's background work run for up to ms, until done returns true. */
    public static boolean waitFor(long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done != null && done.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    public static void run(long ms) throws Exception {
        waitFor(ms, null);
    }

    /** The next activity the app started, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(10000, () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) throw new AssertionError("not started: " + type.getSimpleName());
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** A tap as the finger gives it: down, up, then the time that tells a single tap from a double one. */
    public static void tap(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(400);
        draw(v);
    }

    /** Draws the screen as the display does, which also runs the views' scroll animations. */
    public static void draw(View v) throws Exception {
        for (int i = 0; i < 3; i++) {
            v.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            run(200);
        }
    }

    public static void click(View v) throws Exception {
        if (!v.performClick()) throw new AssertionError("not clickable: " + v);
        run(100);
    }

    /** Every text shown on the screen below root. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
