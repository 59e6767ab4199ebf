/*
 * Sets the cue label to SingFragment.cueTexts[index] and restarts the cue animation on it; index
 * must lie inside that array.
 */
package com.valdara.karaoke.lib;

class LabelAnimator implements Runnable {
    final SingFragment owner;
    final int index;
    

    LabelAnimator(SingFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        
        owner.singCueText.setText(SingFragment.cueTexts[index]);
        owner.singCueText.startAnimation(owner.cueAnimation);
    }
}
