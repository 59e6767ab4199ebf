/*
 * Wrapper whose result field holds a list of SongObj entries and is null until filled.
 */
package com.vn.zenrovan.model;

import java.util.List;

public class SongResult {

    private List<SongObj> result;

    public List<SongObj> getResult() {
        return result;
    }

}
