package com.vn.zenrovan;

import android.support.v4.view.ViewPager;

import com.vn.zenrovan.activity.ViewPagerStyleActivity;
import com.vn.zenrovan.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The start: intro pages, the splash with the server's configuration, the home screen's song tab. */
public class StartTest extends AppTest {

    @Test
    public void introSplashThenHomeListsSongs() throws Exception {
        ViewPagerStyleActivity intro = Robolectric.buildActivity(ViewPagerStyleActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewpager);
        for (int i = 0; i < 4; i++) tap(pager);
        MainActivity main = next(MainActivity.class);
        assertTrue(waitFor(10000, () -> texts(main.getWindow().getDecorView()).contains("Morning Light")));
        assertTrue(texts(main.getWindow().getDecorView()).contains("Hot"));
    }
}
