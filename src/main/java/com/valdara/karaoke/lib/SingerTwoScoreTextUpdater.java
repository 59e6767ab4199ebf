/*
 * Writes singer two's animated score with one decimal place on the UI thread. The %.1f format
 * needs float values, which ScoreAnimationRunnable sets with setFloatValues.
 */
package com.valdara.karaoke.lib;

import android.animation.ValueAnimator;

class SingerTwoScoreTextUpdater implements Runnable {
    
    final SingerTwoScoreAnimatorListener listener;
    final ValueAnimator animator;

    SingerTwoScoreTextUpdater(SingerTwoScoreAnimatorListener listener, ValueAnimator animator) {
        this.listener = listener;
        this.animator = animator;
    }

    @Override
    public void run() {
        listener.owner.singerTwoScore.setText(String.format("%.1f", animator.getAnimatedValue()));
    }
}
