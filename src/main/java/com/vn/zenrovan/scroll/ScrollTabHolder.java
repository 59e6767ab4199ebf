/*
 * Callback pair: list scroll events tagged with a page position, and a scroll-height adjustment.
 */
package com.vn.zenrovan.scroll;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	
	void adjustScroll(int scrollHeight);
	
	void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount, int pagePosition);
}
