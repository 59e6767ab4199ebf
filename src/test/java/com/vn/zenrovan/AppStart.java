package com.vn.zenrovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vn.zenrovan.activity.DialogNotiActivity;
import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): starts the stand-in server, launches the manifest's launcher activity,
 * taps through the intro to the splash, lets the app run, prints what each screen shows and
 * saves screenshots under target/. Not part of the test run: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        ViewPagerStyleActivity intro = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        show("intro", intro);
        for (int i = 1; i < pager.getAdapter().getCount(); i++) tap(pager);
        run(2000);
        show("splash", intro);
        MainActivity main = next(MainActivity.class);
        run(5000);
        show("news", next(DialogNotiActivity.class));
        show("home", main);
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 0) * 1000;
        while (System.currentTimeMillis() < end) run(1000);
    }

    static void show(String name, Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + name + " (" + a.getClass().getSimpleName() + "): " + texts(root));
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + f.getPath());
    }
}
