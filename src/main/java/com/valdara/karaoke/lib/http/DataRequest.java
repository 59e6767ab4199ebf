/*
 * Narrows a JSON response to its "data" object before the subclass's process step runs.
 * getJSONObject("data") throws JSONException if that key is missing or is not an object.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DataRequest extends JsonRequest {

    public DataRequest(Context context, String baseUrl) {
        super(context, baseUrl);
    }

    protected final JSONObject getData(JSONObject json) throws JSONException {
        return json.getJSONObject("data");
    }

    @Override
    protected Object parseData(JSONObject json) throws JSONException {
        return getData(json);
    }
}
