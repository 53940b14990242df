/*
 * Keeps at most one MProgressDialog per activity in a weak-keyed map and touches it only inside
 * runOnUiThread, so the map is read and written on the main thread alone.
 */
package com.quarero.newRetail.utils.dialog;

import android.app.Activity;

import com.quarero.app.common.ui.dialog.MProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/** One loading dialog per screen, shown and dismissed on the main thread. */
public class ProgressDialogUtil {
    private static final Map<Activity, MProgressDialog> DIALOGS = new WeakHashMap<>();

    public static void showProgressDialog(Activity activity) {
        // No message, and the user can cancel it.
        showProgressDialog(activity, "", true);
    }

    public static void showProgressDialog(Activity activity, String msg, boolean cancelable) {
        activity.runOnUiThread(() -> {
            MProgressDialog dialog = DIALOGS.get(activity);
            if (dialog == null) {
                dialog = new MProgressDialog(activity);
                // Created on the first show and reused afterwards; each show sets cancelable anew.
                DIALOGS.put(activity, dialog);
            }
            dialog.setCancelable(cancelable);
            if (!activity.isFinishing()) {
                dialog.show(0, msg);
            }
        });
    }

    public static void dismissProgressDialog(Activity activity) {
        activity.runOnUiThread(() -> {
            MProgressDialog dialog = DIALOGS.get(activity);
            // A dismiss before any show finds no dialog and does nothing.
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }
}
