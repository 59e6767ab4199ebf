/*
 * Holds per-install client settings kept in the activity's private SharedPreferences under the key
 * "valdara_a". load reads that string, passes it through Codec.decode and parses the JSON with
 * single-letter keys. save and toString serialize with toJson and then Codec.encode. Any exception
 * while decoding or parsing makes load fall back to a fresh state built from the device's
 * ANDROID_ID and package name. appKey and appSecret are never read back from storage, so both
 * constructors set them to the same constants.
 */
package com.valdara.karaoke.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

class ClientState {
    int version = 0;
    long timestamp = 0;
    String androidId;
    String packageName;
    boolean valid;
    String dateStamp;
    long cacheDuration;
    String appKey;
    String appSecret;

    /**
     * Fresh state used when stored data cannot be loaded: valid is true and cacheDuration is 0.
     * The JSON constructor instead defaults cacheDuration to 86400000 ms (one day) when key "h" is
     * absent.
     */
    private ClientState(Activity activity) {
        this.androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.packageName = activity.getPackageName();

        this.valid = true;
        this.dateStamp = "20170101";
        this.cacheDuration = 0;
        this.appKey = "646374273";
        this.appSecret = "64637427302";
    }

    /**
     * optInt and optLong give 0 for a missing version or timestamp. The null fallback leaves
     * androidId, packageName and dateStamp null when absent. Keys "i" and "j", written by toJson,
     * are ignored here.
     */
    private ClientState(String json) throws JSONException {
        JSONObject data = new JSONObject(json);

        this.version = data.optInt("b");
        this.timestamp = data.optLong("c");
        this.androidId = data.optString("d", null);
        this.packageName = data.optString("e", null);
        this.valid = data.optBoolean("f", true);
        this.dateStamp = data.optString("g", null);
        this.cacheDuration = data.optLong("h", 86400000);
        this.appKey = "646374273";
        this.appSecret = "64637427302";
    }

    /**
     * Keys "b" through "h" must stay in step with the JSON constructor, or saved values will not
     * come back on the next load.
     */
    private String toJson() throws JSONException {
        JSONObject data = new JSONObject();

        data.put("b", this.version);
        data.put("c", this.timestamp);
        data.put("d", this.androidId);
        data.put("e", this.packageName);
        data.put("f", this.valid);
        data.put("g", this.dateStamp);
        data.put("h", this.cacheDuration);
        data.put("i", this.appKey);
        data.put("j", this.appSecret);

        return data.toString();
    }

    /**
     * Never returns null: any exception from Codec.decode or the JSON constructor is swallowed and
     * replaced by a state built from the activity.
     */
    static ClientState load(Activity activity) {
        SharedPreferences data = activity.getPreferences(Context.MODE_PRIVATE);
        String encodedJson = data.getString("valdara_a", null);

        try {
            return new ClientState(Codec.decode(encodedJson));
        } catch (Exception e) {
            return new ClientState(activity);
        }
    }

    /**
     * Overwrites the stored string; commit writes synchronously before returning.
     */
    void save(Activity activity) throws JSONException, Exception {
        SharedPreferences data = activity.getPreferences(Context.MODE_PRIVATE);
        String json = toJson();

        SharedPreferences.Editor edit = data.edit();
        edit.putString("valdara_a", Codec.encode(json));
        edit.commit();
    }

    /**
     * Returns the same encoded form that save stores, or a fixed error string if serialization or
     * encoding throws.
     */
    @Override
    public String toString() {
        try {
            return Codec.encode(toJson());
        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return "Error: 295738";
    }
}
