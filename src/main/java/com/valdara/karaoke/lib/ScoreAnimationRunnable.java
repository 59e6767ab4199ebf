/*
 * Animates a singer's displayed score over one second, from the value shown last to the new total.
 * With fewer than two singers, singer one's animator is always used. Otherwise singerIndex 0 or 1
 * picks the animator, and any other index does nothing. The fragment's shown-score field is set to
 * the target before the animation starts, so the next run starts from that value.
 */
package com.valdara.karaoke.lib;

class ScoreAnimationRunnable implements Runnable {
    final SingFragment owner;
    final Score score;
    final int singerIndex;

    ScoreAnimationRunnable(SingFragment owner, Score score, int singerIndex) {
        this.owner = owner;
        this.score = score;
        this.singerIndex = singerIndex;
    }

    @Override
    public void run() {
        // The total is scaled by 100 and truncated, so 0.876 becomes 87.
        int targetScore = (int)(score.getTotalScore() * 100);

        if (owner.activity.getSingers().size() < 2) {
            // With one singer, singerOneShownScore holds the last shown score and is the animation's
            // start value.
            int initVal = owner.singerOneShownScore;
            owner.singerOneShownScore = targetScore;
            
            // A running animation is ended first, which jumps it to its end value, before the new
            // values are set.
            if (owner.singerOneScoreAnimator.isRunning()) {
                owner.singerOneScoreAnimator.end();
            }

            owner.singerOneScoreAnimator.setIntValues(initVal, targetScore);
            
            owner.singerOneScoreAnimator.setDuration(1000);
            owner.singerOneScoreAnimator.start();
        } else {
            switch (singerIndex) {
                case 0:
                    int start = owner.singerOneShownScore;
                    owner.singerOneShownScore = targetScore;
                    
                    if (owner.singerOneScoreAnimator.isRunning()) {
                        owner.singerOneScoreAnimator.end();
                    }

                    owner.singerOneScoreAnimator.setIntValues(start, targetScore);
                    owner.singerOneScoreAnimator.setDuration(1000);
                    owner.singerOneScoreAnimator.start();
                    
                    break;
                case 1:
                    int startScore = owner.singerTwoShownScore;
                    owner.singerTwoShownScore = targetScore;
                    
                    if (owner.singerTwoScoreAnimator.isRunning()) {
                        owner.singerTwoScoreAnimator.end();
                    }

                    
                    // Singer two's animator takes float values, which matches the one-decimal
                    // format used by SingerTwoScoreTextUpdater.
                    owner.singerTwoScoreAnimator.setFloatValues(startScore, targetScore);
                    owner.singerTwoScoreAnimator.setDuration(1000);
                    owner.singerTwoScoreAnimator.start();
                    
                    break;
            }
        }
    }
}
