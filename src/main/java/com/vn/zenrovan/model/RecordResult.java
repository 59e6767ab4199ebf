package com.vn.zenrovan.model;

import java.util.List;

/**
 * The list binds to the result key by field name and stays null when the key is missing.
 */
public class RecordResult {

    private List<Recorder> result;

    public List<Recorder> getResult() {
        return result;
    }

}
