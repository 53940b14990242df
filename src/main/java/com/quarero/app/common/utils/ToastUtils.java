/*
 * Shows toasts using the application Context.
 */
package com.quarero.app.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quarero.app.common.BaseApp;

public class ToastUtils {
    public static void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /** Shows on the main thread, whichever thread calls. */
    public static void show(final String text, final int duration) {
        // On the main thread the toast shows at once; otherwise the call is posted to the main
        // looper, where this same check passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApp.getInstance(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> show(text, duration));
        }
    }
}
