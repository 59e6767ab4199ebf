/*
 * Writes singer one's animated score into its label on the UI thread. The %d format needs the
 * animator to hold int values, which setIntValues provides.
 */
package com.valdara.karaoke.lib;

import android.animation.ValueAnimator;

class ScoreTextUpdater implements Runnable {
    final ScoreAnimatorListener listener;
    final ValueAnimator animator;

    ScoreTextUpdater(ScoreAnimatorListener listener, ValueAnimator animator) {
        this.listener = listener;
        this.animator = animator;
    }

    @Override
    public void run() {
        listener.owner.singerOneScore.setText(String.format("%d", animator.getAnimatedValue()));
    }
}
