/*
 * Callback that receives the position of the list row tapped for playback.
 */
package com.vn.zenrovan.common.callback;

public interface ClickPlaySong {
    void clickPlaySong(int position);
}
