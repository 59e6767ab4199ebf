package com.vn.zenrovan.model;

public interface FollowInterface {
    /**
     * Receives only a position index; the implementer looks the item up in its own list.
     */
    void ActionFollow(int pos);
}
