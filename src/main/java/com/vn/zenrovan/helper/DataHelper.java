/*
 * Holds one Recorder and one SongObj as shared mutable state, with plain getters and setters, and
 * both start null. CommonIndexFragment reads it through VTApp.getDataHelper() and uses the
 * Recorder field to mark which recording was picked for playback.
 */
package com.vn.zenrovan.helper;

import com.vn.zenrovan.model.Recorder;
import com.vn.zenrovan.model.SongObj;

import java.util.HashMap;
import java.util.Map;

public class DataHelper {
    private Map<String, String> mMap;
    private Recorder recordObj;
    private SongObj songObj;

    public DataHelper() {
        mMap = new HashMap<String, String>();
    }

    public SongObj getSongObj() {
        return songObj;
    }

    public void setSongObj(SongObj songObj) {
        this.songObj = songObj;
    }

    public Recorder getRecordObj() {
        return recordObj;
    }

    public void setRecordObj(Recorder recordObj) {
        this.recordObj = recordObj;
    }

}
