/*
 * Event that carries a single flag asking audio playback to stop.
 */
package com.vn.zenrovan.eventbus;

public class StopPlayAudio {
    private boolean isStop;

    public StopPlayAudio(boolean isStop) {
        this.isStop = isStop;
    }

    public boolean isStop() {
        return isStop;
    }
}
