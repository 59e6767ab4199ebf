/*
 * Formats milliseconds as mm:ss with minutes not wrapped (125000 gives 02:05), and fades a
 * disabled view to 40% opacity.
 */
package com.valdara.karaoke.lib;

import android.view.View;

import java.util.Locale;

final class TimeFormatter {
    static String format(long ms) {
        return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60);
    }

    static void setEnabledAnimated(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.animate().alpha(enabled ? 1f : 0.4f).setDuration(200);
    }
}
