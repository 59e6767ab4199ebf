package com.valdara.karaoke.lib;

class ScoreAnimationRunnable implements Runnable {
    final SingFragment owner;
    final Score score;
    final int mode;

    ScoreAnimationRunnable(SingFragment owner, Score score, int mode) {
        this.owner = owner;
        this.score = score;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The total score is scaled by 100 and truncated, e.g. 0.874 becomes 87.
        int targetScore = (int)(score.getTotalScore() * 100);

        if (owner.activity.getSingers().size() < 2) {
            // With one singer, elapsedSeconds holds the last shown score and is the animation's
            // start value.
            int initVal = owner.elapsedSeconds;
            owner.elapsedSeconds = targetScore;
            
            // end() jumps a running animation to its final value before it is retargeted.
            if (owner.cueAnimator.isRunning()) {
                owner.cueAnimator.end();
            }

            owner.cueAnimator.setIntValues(initVal, targetScore);
            
            owner.cueAnimator.setDuration(1000);
            owner.cueAnimator.start();
        } else {
            switch (mode) {
                case 0:
                    int start = owner.elapsedSeconds;
                    owner.elapsedSeconds = targetScore;
                    
                    if (owner.cueAnimator.isRunning()) {
                        owner.cueAnimator.end();
                    }

                    owner.cueAnimator.setIntValues(start, targetScore);
                    owner.cueAnimator.setDuration(1000);
                    owner.cueAnimator.start();
                    
                    break;
                case 1:
                    int initPos = owner.lastPosition;
                    owner.lastPosition = targetScore;
                    
                    if (owner.fadeAnimator.isRunning()) {
                        owner.fadeAnimator.end();
                    }

                    
                    owner.fadeAnimator.setFloatValues(initPos, targetScore);
                    owner.fadeAnimator.setDuration(1000);
                    owner.fadeAnimator.start();
                    
                    break;
            }
        }
    }
}
