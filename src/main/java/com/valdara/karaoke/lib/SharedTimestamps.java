/*
 * Static start and end times that other classes share; both start at 0.
 */
package com.valdara.karaoke.lib;

class SharedTimestamps {
    
    public static long lastStart = 0;
    public static long lastEnd = 0;
}
