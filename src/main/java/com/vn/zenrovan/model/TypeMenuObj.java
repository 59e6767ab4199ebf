/*
 * Menu type settings: an id, a name, share text and minimum score, time and view-time values. The
 * five-argument constructor sets everything except minViewTime, which stays 0 until setMinViewTime
 * is called.
 */
package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

public class TypeMenuObj {

    /**
     * Unlike min_score and min_time, minViewTime and textShare carry no SerializedName, so under
     * Gson's default naming their JSON keys are the field names themselves.
     */
    int id, minViewTime;

    @SerializedName("min_score")
    int min_score;

    @SerializedName("min_time")
    int min_time;

    String name, textShare;

    public TypeMenuObj() {
    }

    public TypeMenuObj(int id, String name, String textShare, int min_score, int min_time) {
        this.id = id;
        this.min_score = min_score;
        this.min_time = min_time;
        this.name = name;
        this.textShare = textShare;
    }

    public int getMinViewTime() {
        return minViewTime;
    }

    public void setMinViewTime(int minViewTime) {
        this.minViewTime = minViewTime;
    }

    public int getMin_score() {
        return min_score;
    }

    public int getMin_time() {
        return min_time;
    }

    public String getTextShare() {
        return textShare;
    }

    public int getId() {
        return id;
    }

}
