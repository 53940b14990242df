package com.quarero.newRetail.utils.dialog;

import android.app.Activity;

import com.quarero.app.common.ui.dialog.MProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/** One loading dialog per screen. */
public class ProgressDialogUtil {
    private static final Map<Activity, MProgressDialog> DIALOGS = new WeakHashMap<>();

    public static void showProgressDialog(Activity activity, String msg, boolean cancelable) {
        MProgressDialog dialog = DIALOGS.get(activity);
        if (dialog == null) {
            dialog = new MProgressDialog(activity);
            DIALOGS.put(activity, dialog);
        }
        dialog.setCancelable(cancelable);
        dialog.show(0, msg);
    }

    public static void showProgressDialog(Activity activity) {
        showProgressDialog(activity, null, true);
    }

    public static void dismissProgressDialog(Activity activity) {
        MProgressDialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
