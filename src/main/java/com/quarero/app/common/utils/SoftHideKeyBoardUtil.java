/*
 * Sets the window's soft input mode.
 */
package com.quarero.app.common.utils;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps a screen's input fields above the soft keyboard. */
public class SoftHideKeyBoardUtil {
    public static void assistActivity(Activity activity) {
        // ADJUST_RESIZE shrinks the window's content area to the space above the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
