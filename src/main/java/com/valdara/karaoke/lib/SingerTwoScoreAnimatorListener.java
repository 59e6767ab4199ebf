/*
 * Forwards each frame of singer two's score animation to the UI thread, where
 * SingerTwoScoreTextUpdater updates singer two's label.
 */
package com.valdara.karaoke.lib;

import android.animation.ValueAnimator;

class SingerTwoScoreAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    
    final SingFragment owner;

    SingerTwoScoreAnimatorListener(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        owner.activity.runOnUiThread(new SingerTwoScoreTextUpdater(this, anim));
    }
}
