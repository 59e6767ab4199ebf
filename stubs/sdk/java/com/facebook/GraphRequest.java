// A plain stand-in for the Facebook SDK 4.x: "/me" answers with the one test user's profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Ignores its parameters, so a requested field list changes nothing; the real SDK sends them
     * with the request.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = new JSONObject();
            try {
                me.put("id", token.userId).put("name", "Test User")
                        .put("email", "test.user@facebook.example").put("gender", "male")
                        .put("birthday", "01/01/1990")
                        .put("link", "https://www.facebook.com/" + token.userId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            callback.onCompleted(me, new GraphResponse());
        });
    }
}
