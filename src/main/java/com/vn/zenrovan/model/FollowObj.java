/*
 * One entry in a follow list: an id, nickname, avatar and a follow flag kept as a string, plus an
 * isItMe marker that only setIsItMe changes.
 */
package com.vn.zenrovan.model;

public class FollowObj {
    String id,nickname,avatar,isFollow;
    boolean isItMe;

    public FollowObj() {
    }

    /**
     * Parameter order is id, nickname, avatar, isFollow, while the body assigns isFollow before
     * avatar; isItMe stays false.
     */
    public FollowObj(String id, String nickname, String avatar, String isFollow) {
        this.id = id;
        this.nickname = nickname;
        this.isFollow = isFollow;
        this.avatar = avatar;
    }

    public boolean isItMe() {
        return isItMe;
    }

    public void setIsItMe(boolean isItMe) {
        this.isItMe = isItMe;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIsFollow() {
        return isFollow;
    }

    /**
     * The follow flag is the only one of the four strings with a setter, so it can be changed on
     * an existing entry.
     */
    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getAvatar() {
        return avatar;
    }
}
