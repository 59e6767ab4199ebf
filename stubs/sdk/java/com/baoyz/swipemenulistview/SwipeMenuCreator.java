// A small replacement of SwipeMenuListView (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
