// A plain stand-in for the Vserv tracking SDK; it tracks nothing.
package com.vserv.android.trackingengine;

import android.app.Activity;

public class VservTrackingManager {
    public static void disableAndroidIdFallbackOnNoAdvertisementId(boolean disable) {
    }

    public static void process(Activity activity) {
    }

    public static void invalidate() {
    }
}
