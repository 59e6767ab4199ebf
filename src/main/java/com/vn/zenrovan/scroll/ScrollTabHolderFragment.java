/*
 * Base fragment for tab pages that keeps the ScrollTabHolder given to it in mScrollTabHolder and
 * by default ignores onScroll, so subclasses override only what they use.
 */
package com.vn.zenrovan.scroll;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int pagePosition) {
    }
}
