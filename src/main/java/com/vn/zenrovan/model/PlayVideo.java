/*
 * Callback interface whose single method, playVideo, takes one int position.
 */
package com.vn.zenrovan.model;

public interface PlayVideo {
    void playVideo(int pos);
}
