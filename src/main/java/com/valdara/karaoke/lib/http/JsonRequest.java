/*
 * Collects the response body in memory, parses it as JSON and passes it through checkResult,
 * parseData and process. When "success" is false, checkResult throws CodedRequestException built
 * from the errorCode and errorDescription in "data". Otherwise parseData extracts the payload and
 * process turns it into the result object.
 */
package com.valdara.karaoke.lib.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

abstract class JsonRequest extends FormRequest {
    /**
     * Created once per request and returned by every createOutputStream call, so parseResponse
     * reads what execute wrote into it.
     */
    private ByteArrayOutputStream buffer2;

    public JsonRequest(Context context, String baseUrl) {
        super(context, baseUrl);

        buffer2 = new ByteArrayOutputStream();
    }

    @Override
    protected Object parseResponse(OutputStream os) throws JSONException, CodedRequestException {
        // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
        final String response = os.toString();
        JSONObject json = new JSONObject(response);

        return checkResult(json);
    }

    abstract Object process(Object t) throws JSONException;

    @Override
    protected OutputStream createOutputStream() {
        return buffer2;
    }

    abstract Object parseData(JSONObject json) throws JSONException;

    /**
     * A missing "success" key, or a failed response without errorCode or errorDescription, throws
     * JSONException instead of CodedRequestException.
     */
    protected Object checkResult(JSONObject response) throws JSONException, CodedRequestException {
        final boolean success = response.getBoolean("success");

        if (!success) {
            JSONObject json = response.getJSONObject("data");
            final int errorCode = json.getInt("errorCode");
            final String errorDescription = json.getString("errorDescription");

            throw new CodedRequestException(errorCode, errorDescription);
        }

        Object data = parseData(response);
        Object object = process(data);

        return object;
    }
}
