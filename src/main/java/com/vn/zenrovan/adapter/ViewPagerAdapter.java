/*
 * Supplies intro and splash fragments to a ViewPager, taking the page count straight from the
 * constructor argument.
 */
package com.vn.zenrovan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.vn.zenrovan.main.splash.LayoutIntro;
import com.vn.zenrovan.main.splash.SplashScreenFragment;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Context _context;
    int page = 0;

    public ViewPagerAdapter(Context context, FragmentManager fm, int page) {
        super(fm);
        this._context = context;
        this.page = page;
    }

    /**
     * With page 1 the single page is a splash fragment. Otherwise position 4 is a splash and every
     * other position is a LayoutIntro, so page 5 gives four intro pages followed by one splash.
     */
    @Override
    public Fragment getItem(int position) {

        // getItem is called to instantiate the fragment for the given page.
        return page == 1 ? SplashScreenFragment.newInstance() : (position == 4) ? SplashScreenFragment.newInstance() : LayoutIntro.newInstance(position);
    }

    @Override
    public int getCount() {
        // Show page total
        return page;
    }
}
