// A plain stand-in for the Facebook SDK 4.x.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
