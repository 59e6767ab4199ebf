/*
 * Event that carries a Recorder, its list position and a like flag; CommonIndexFragment treats 1
 * as a like and any other value as an unlike.
 */
package com.vn.zenrovan.eventbus;

import com.vn.zenrovan.model.Recorder;

public class NotiLikeRecord {
    int like;
    int position;
    Recorder recorder;

    public NotiLikeRecord(Recorder recorder, int position, int like) {
        this.position = position;
        this.recorder = recorder;
        this.like = like;
    }

    public int getLike() {
        return like;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public int getPosition() {
        return position;
    }
}
