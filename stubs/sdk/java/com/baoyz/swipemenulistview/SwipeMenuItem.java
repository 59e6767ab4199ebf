// A small replacement of SwipeMenuListView (com.baoyz.swipemenulistview).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    int icon;
    String title;

    /**
     * Ignores the context, which the library keeps to load icon resources.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
