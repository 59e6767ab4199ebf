/*
 * Read-only holder of account profile values, all kept as strings and none settable from outside;
 * it is filled through AccountInfoResult by Gson, which matches JSON keys to these field names.
 */
package com.vn.zenrovan.model;

public class AccountInfo {
    /**
     * The capitalised names mean that, under Gson's default naming, the JSON keys must be
     * TotalFollowing and TotalFollower exactly.
     */
    String isFollow, TotalFollowing, TotalFollower, avatar, totalPoints, nickname;
    String totalRecords;

    public String getIsFollow() {
        return isFollow;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTotalPoints() {
        return totalPoints;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public String getTotalFollowing() {
        return TotalFollowing;
    }

    public String getTotalFollower() {
        return TotalFollower;
    }
}
