// A plain stand-in for the Facebook SDK 4.x: login signs in one fixed test user at once.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores activity and permissions; the real SDK shows a login screen and answers via the
     * CallbackManager.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("100000000000001");
        FacebookCallback<LoginResult> c = callback;
        new Handler(Looper.getMainLooper()).post(() -> c.onSuccess(new LoginResult(token)));
    }

    public void logOut() {
    }
}
