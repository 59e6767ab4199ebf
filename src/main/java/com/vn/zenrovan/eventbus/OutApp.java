/*
 * Event that carries one flag saying whether the app is being left.
 */
package com.vn.zenrovan.eventbus;

public class OutApp {
    private boolean isOutApp;

    public OutApp(boolean isOutApp) {
        this.isOutApp = isOutApp;
    }

    public boolean isOutApp() {
        return isOutApp;
    }
}
