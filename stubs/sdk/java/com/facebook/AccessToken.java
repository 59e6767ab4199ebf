// A plain stand-in for the Facebook SDK 4.x.
package com.facebook;

public final class AccessToken {
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }
}
