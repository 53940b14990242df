/*
 * Returns the wall-clock time in milliseconds since the epoch.
 */
package com.quarero.app.common.utils;

public class TimeUtils {
    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }
}
