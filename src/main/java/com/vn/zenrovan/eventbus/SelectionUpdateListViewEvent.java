/*
 * Event that carries a song type and a play-or-pause flag; with the no-argument constructor,
 * typeSong is 0 and the flag is false.
 */
package com.vn.zenrovan.eventbus;

public class SelectionUpdateListViewEvent {
    private int typeSong;
    private boolean isPlayOrPause;

    public SelectionUpdateListViewEvent() {
    }

    public SelectionUpdateListViewEvent(int typeSong, boolean isPlayOrPause) {
        this.isPlayOrPause = isPlayOrPause;
        this.typeSong = typeSong;
    }

    public boolean isPlayOrPause() {
        return isPlayOrPause;
    }

    public int getTypeSong() {
        return typeSong;
    }
}
