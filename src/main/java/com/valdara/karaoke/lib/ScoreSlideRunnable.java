/*
 * Starts the alert animation on the score label of the singer being alerted and the wait animation
 * on the other singer's label. With one singer, only singer one's label animates. Both animations
 * are set to fill after, so each label keeps its final animated state after the animation ends.
 */
package com.valdara.karaoke.lib;

class ScoreSlideRunnable implements Runnable {

    final SingFragment owner;
    final int alertedSinger;

    ScoreSlideRunnable(SingFragment owner, int alertedSinger) {

        this.owner = owner;
        this.alertedSinger = alertedSinger;
    }

    @Override
    public void run() {
        owner.alertAnimation.setFillAfter(true);
        owner.waitAnimation.setFillAfter(true);
        
        if (owner.activity.getSingers().size() < 2) {
            owner.singerOneScore.startAnimation(owner.alertAnimation);
        } else {
            // alertedSinger 0 gives singer one the alert animation and 1 gives it to singer two. Other
            // values start no animation.
            switch (alertedSinger) {
                case 0:
                    owner.singerOneScore.startAnimation(owner.alertAnimation);
                    owner.singerTwoScore.startAnimation(owner.waitAnimation);
                    break;
                case 1:
                    owner.singerOneScore.startAnimation(owner.waitAnimation);
                    owner.singerTwoScore.startAnimation(owner.alertAnimation);
                    break;
            }
        }
    }
}
