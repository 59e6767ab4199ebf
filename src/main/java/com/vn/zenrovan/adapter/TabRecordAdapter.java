/*
 * Reuses the tab pager of TabSongsAdapter, including holder wiring and titles, but fills each tab
 * with a CommonIndexFragment built from the tab's position and type.
 */
package com.vn.zenrovan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.vn.zenrovan.main.communication.CommonIndexFragment;
import com.vn.zenrovan.model.TabMenuObj;

import java.util.ArrayList;

public class TabRecordAdapter extends TabSongsAdapter {

    public TabRecordAdapter(FragmentManager fm, ArrayList<TabMenuObj> tabs) {
        super(fm, tabs);
    }

    @Override
    public Fragment getItem(int position) {
        return CommonIndexFragment.newInstance(position, tabs.get(position).getType());
    }
}
