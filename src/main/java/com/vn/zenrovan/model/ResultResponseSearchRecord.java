package com.vn.zenrovan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Same result-list shape as RecordResult, but bound through an explicit SerializedName instead of
 * the field name.
 */
public class ResultResponseSearchRecord {
    @SerializedName("result")
    private List<Recorder> recorders;

    public List<Recorder> getRecorders() {
        return recorders;
    }
}
