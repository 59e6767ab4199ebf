/*
 * Builds a DataRequest for the getKaraokeMetadataURI path with token, song id, AV mode and key
 * parameters. process casts the raw response to a JSONObject and wraps it in a MetadataInfo that
 * holds the checksum and url strings.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class KaraokeMetadataRequest extends DataRequest {

    public KaraokeMetadataRequest(Context context, String server, String sensiToken, String songID, String avMode, int key) throws Exception {
        super(context, server);
        params.put("sensiToken", sensiToken);
        params.put("songID", songID);
        params.put("avMode", avMode);
        // Concatenating with an empty string stores the int key as text, e.g. 3 becomes "3".
        params.put("key", "" + key);
    }

    @Override
    Object process(Object rawData) throws JSONException {
        // The cast throws ClassCastException if the raw data is not a JSONObject.
        return parseMetadata((JSONObject)rawData);
    }

    @Override
    protected String getPath() {
        return "getKaraokeMetadataURI";
    }

    MetadataInfo parseMetadata(JSONObject jsonObject) throws JSONException {
        return new MetadataInfo(jsonObject);
    }

    public static class MetadataInfo {
        private String checkSum;
        private String url;

        MetadataInfo(JSONObject jsonObject) throws JSONException {
            // getString throws JSONException when either field is missing, so no partially filled
            // MetadataInfo is returned.
            checkSum = jsonObject.getString("checkSum");
            url = jsonObject.getString("url");
        }

        public String getCheckSum() {
            return checkSum;
        }

        public String getUrl() {
            return url;
        }
    }
}
