/*
 * A debounce for clicks, shared by the whole app.
 */
package com.quarero.app.common.utils;

import android.os.SystemClock;

public class ClickUtils {
    private static final long MIN_INTERVAL = 500;
    private static long lastClick;

    /** True for a click that follows the last one within half a second. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first click is never fast. Every call, fast or not, moves lastClick, so steady taps
        // 400 ms apart all count as fast after the first one.
        boolean fast = lastClick != 0 && now - lastClick < MIN_INTERVAL;
        lastClick = now;
        return fast;
    }
}
