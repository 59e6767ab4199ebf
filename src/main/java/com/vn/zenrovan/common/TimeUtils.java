/*
 * Formats times for display: a Vietnamese relative-age label and a media position clock.
 */
package com.vn.zenrovan.common;

import android.content.Context;

import java.util.Locale;

public class TimeUtils {

    /**
     * dateCreate is in milliseconds since the epoch.
     */
    public static String timeAgo(Context context, long dateCreate) {
        // Counts whole seconds elapsed, so a future time gives a negative value and the just-now
        // label. Months count as 30 days and years as 365, so 45 days ago gives 1 month.
        long s = (System.currentTimeMillis() - dateCreate) / 1000;
        if (s < 60) {
            return "Vừa xong";
        } else if (s < 3600) {
            return s / 60 + " phút trước";
        } else if (s < 86400) {
            return s / 3600 + " giờ trước";
        } else if (s < 30 * 86400) {
            return s / 86400 + " ngày trước";
        } else if (s < 365 * 86400) {
            return s / (30 * 86400) + " tháng trước";
        }
        return s / (365 * 86400) + " năm trước";
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String stringForTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // For example, 3,725,000 ms is 3725 s and gives "1:02:05", while 65,000 ms gives
            // "01:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
