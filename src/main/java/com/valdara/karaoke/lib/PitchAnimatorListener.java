package com.valdara.karaoke.lib;

import android.animation.ValueAnimator;

class PitchAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    
    final SingFragment owner;

    PitchAnimatorListener(SingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator anim) {
        // Each animation frame posts its text update to the UI thread.
        owner.activity.runOnUiThread(new PitchTextUpdater(this, anim));
    }
}
