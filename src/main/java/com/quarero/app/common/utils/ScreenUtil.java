/*
 * Turns FLAG_SECURE on or off for an Activity's window.
 */
package com.quarero.app.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenUtil {
    /** true keeps the screen's content out of screenshots and the recent-apps preview. */
    public static void setScreenShot(Activity activity, boolean secure) {
        if (secure) {
            // With FLAG_SECURE set, the window's content also stays off non-secure displays such
            // as screen recordings.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
