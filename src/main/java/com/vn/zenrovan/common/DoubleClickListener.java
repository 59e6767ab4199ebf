/*
 * Keeps one pending single-tap Runnable posted on the last clicked view. A second click on that
 * view within the timeout cancels it and reports a double tap instead.
 */
package com.vn.zenrovan.common;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a double tap from a single one; the single tap comes once the double-tap timeout passed.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private View view;
    private long lastClick;
    private final Runnable singleClick = new Runnable() {
        @Override
        public void run() {
            onSingleClick(view);
        }
    };

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        int timeout = ViewConfiguration.getDoubleTapTimeout();
        if (view != null) {
            // Any new click cancels the pending single tap, so clicking a different view within
            // the timeout drops the first view's single tap.
            view.removeCallbacks(singleClick);
        }
        if (v == view && now - lastClick < timeout) {
            view = null;
            onDoubleClick(v);
            return;
        }
        view = v;
        lastClick = now;
        v.postDelayed(singleClick, timeout);
    }

    public abstract void onSingleClick(View v);

    public abstract void onDoubleClick(View v);
}
