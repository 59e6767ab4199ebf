package com.vn.zenrovan.eventbus;

public class StopPlayAudio {
    private boolean isStop;

    /**
     * The argument named isOutApp is stored as the isStop flag.
     */
    public StopPlayAudio(boolean isOutApp) {
        this.isStop = isOutApp;
    }

    public boolean isStop() {
        return isStop;
    }
}
