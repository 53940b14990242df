/*
 * Shows a one-button alert whose title says whether a car operation succeeded, skipping activities
 * that are already finishing.
 */
package com.quarero.newRetail.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/** Small result dialogs. */
public class DialogUtil {
    /** A car operation's outcome, with the car's or the SDK's message. */
    public static void showOperationResult(Activity activity, boolean success, String msg) {
        // Nothing is shown on a finishing activity, whose window is going away.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(success ? "执行成功" : "执行失败")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
