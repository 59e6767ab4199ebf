/*
 * Static helpers shared across screens. The JSON readers never throw and return 0, "", null or
 * false when the object or key is absent. Preference accessors work on VTApp.mSharedPreferences,
 * and logout clears the session keys there together with the global token and account id. Record
 * actions go through actionRecord, which posts the record id, action type and current token as a
 * CustomRequest and passes the JSON reply to a per-action listener that updates a view.
 */
package com.vn.zenrovan.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vn.zenrovan.R;
import com.vn.zenrovan.VTApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers: preferences, JSON, network, toasts, keyboard and the record actions.
 */
public class CommonActivity {

    public static boolean isNetworkConnected(Context context) {
        // With no active network the info is null, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastNoInternet(Context context) {
        showToast(context, context.getString(R.string.no_internet));
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to close the keyboard against, so
        // nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int parseInt(JSONObject json, String key) {
        // optInt returns 0 for a missing key, and it also converts a numeric string such as "200".
        return json == null ? 0 : json.optInt(key);
    }

    public static String parseString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key);
    }

    public static JSONObject parseJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static boolean parseBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }

    public static JSONArray parseJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String getString(String key) {
        return VTApp.mSharedPreferences.getString(key, "");
    }

    public static void putString(String key, String value) {
        VTApp.mSharedPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return VTApp.mSharedPreferences.getBoolean(key, false);
    }

    public static void putBoolen(String key, boolean value) {
        VTApp.mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return VTApp.mSharedPreferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        VTApp.mSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putStringInfo(Context context, String avatar, String imageBackground) {
        // Only the avatar link is stored, under the same key that logout removes.
        VTApp.mSharedPreferences.edit().putString("ZENROVAN_IDOL_INFO_urlAvatar", avatar).apply();
    }

    public static void putStringInfoUpdate(String email, String nickname) {
        VTApp.mSharedPreferences.edit().putString("ZENROVAN_IDOL_INFO_EMAIL", email)
                .putString("ZENROVAN_IDOL_INFO_NICKNAME", nickname).apply();
    }

    public static void putInfoWhenLogOut(Context context) {
        VTApp.mSharedPreferences.edit().remove("ZENROVAN_IDOL_TOKEN_USER").remove("ZENROVAN_IDOL_USER_ID")
                .remove("ZENROVAN_IDOL_INFO_EMAIL").remove("ZENROVAN_IDOL_INFO_NICKNAME")
                .remove("ZENROVAN_IDOL_INFO_urlAvatar")
                .remove("ZENROVAN_IDOL_IS_Facebook").apply();
        // The in-memory values are cleared too, so requests built after logout send an empty
        // token.
        VTApp.gToken = "";
        VTApp.gAccountId = "";
    }

    /**
     * Blocking multipart POST; the response body, or "ERROR".
     */
    public static String httpRequest(MultipartEntity entity, String url) {
        // Must run off the main thread because it connects and reads synchronously. Any failure,
        // including an HTTP error status that makes getInputStream throw, returns "ERROR" instead
        // of throwing.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // A chunk length of 0 picks the default size, so the entity streams out without a
            // known length and without being buffered whole.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            entity.writeTo(connection.getOutputStream());
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which stops the loop. The whole body is gathered
            // before decoding, so multi-byte UTF-8 characters are not split.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR";
        }
    }

    /**
     * Counts a view (type 7); on success the shown count goes up by one.
     */
    public static void review(String recordId, int type, final TextView countView) {
        actionRecord(recordId, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Expects the view to hold a plain decimal count: with 12 shown and a successful
                // reply, it becomes 13. A reply without result.success leaves it unchanged.
                if (countView != null && parseBoolean(parseJSONObject(response, "result"), "success")) {
                    countView.setText(String.valueOf(Integer.parseInt(countView.getText().toString()) + 1));
                }
            }
        });
    }

    /**
     * Like (5) or unlike (8); the icon then shows the state the server reports.
     */
    public static void likeRecord(String recordId, final int type, final ImageView likeIcon) {
        actionRecord(recordId, type, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // status is read as a string, so a numeric 200 in the reply compares equal to
                // "200". A null reply gives "" and so no change.
                String status = parseString(response, "status");
                boolean success = parseBoolean(parseJSONObject(response, "result"), "success");
                // With status 200, a like (5) that succeeded or an unlike (8) that failed gives 1,
                // and the other two cases give 0. Status 110 on a like gives 1. Status 90 gives 1
                // for an unlike and 0 for a like. Anything else gives -1 and leaves the icon
                // alone.
                int liked = status.equals("200") ? (success == (type == 5) ? 1 : 0)
                        : status.equals("110") && type == 5 ? 1 : status.equals("90") ? (type == 8 ? 1 : 0) : -1;
                if (liked < 0) {
                    return;
                }
                // The player screen's like button uses its own pair of drawables, and every other
                // like icon uses the red and plain pair.
                if (likeIcon.getId() == R.id.im_like_play_record) {
                    likeIcon.setImageResource(liked == 1 ? R.drawable.ic_btn_like : R.drawable.ic_btn_heart);
                } else {
                    likeIcon.setImageResource(liked == 1 ? R.drawable.ic_like_red : R.drawable.ic_like);
                }
            }
        });
    }

    private static void actionRecord(String recordId, int type, Response.Listener<JSONObject> listener) {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("recordId", recordId);
        postParam.put("type", String.valueOf(type));
        postParam.put("token", VTApp.gToken);
        postParam.put("comment", "");
        // Errors are only logged, so the listener is not called and the view stays as it was.
        VTApp.mRequestQueue.add(new CustomRequest(Request.Method.POST,
                "https://api.karaoke.example/player/actionAllRecord", postParam, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }));
    }
}
