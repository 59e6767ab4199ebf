/*
 * Pages a view pager over a TabMenuObj list, using each tab's name as the title and its position
 * and type to build the page. The listener set through setTabHolderScrollingContent is passed to
 * each page when it is instantiated, and getScrollTabHolders gives callers the pages by position.
 */
package com.vn.zenrovan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.vn.zenrovan.main.song.SongIndexFragment;
import com.vn.zenrovan.model.TabMenuObj;
import com.vn.zenrovan.scroll.ScrollTabHolder;
import com.vn.zenrovan.scroll.ScrollTabHolderFragment;

import java.util.List;

/**
 * One SongIndexFragment per tab, filtered by the tab's type. Every page, new or restored, gets the
 * holder and is kept under its position.
 */
public class TabSongsAdapter extends FragmentPagerAdapter {
    List<TabMenuObj> tabs;
    private ScrollTabHolder mListener;
    private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders = new SparseArrayCompat<ScrollTabHolder>();

    public TabSongsAdapter(FragmentManager fm, List<TabMenuObj> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    /**
     * Set this before the pager first lays out its pages, because pages instantiated earlier keep
     * the holder they got then.
     */
    public void setTabHolderScrollingContent(ScrollTabHolder listener) {
        mListener = listener;
    }

    public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
        return mScrollTabHolders;
    }

    @Override
    public Fragment getItem(int position) {
        return SongIndexFragment.newInstance(position, tabs.get(position).getType());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns the fragment the FragmentManager already holds for this position,
        // or else calls getItem. Either way it must be a ScrollTabHolderFragment, or this cast
        // fails.
        ScrollTabHolderFragment f = (ScrollTabHolderFragment) super.instantiateItem(container, position);
        f.setScrollTabHolder(mListener);
        // Keyed by position, so a later instantiation of the same page replaces its entry.
        mScrollTabHolders.put(position, f);
        return f;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getName();
    }
}
