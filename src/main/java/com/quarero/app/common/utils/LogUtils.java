/*
 * A facade over Timber whose varargs let callers log several values without building the string
 * themselves.
 */
package com.quarero.app.common.utils;

import android.text.TextUtils;

import timber.log.Timber;

/** Message-only logging through Timber; the parts are joined with spaces. */
public class LogUtils {
    public static void d(Object... parts) {
        Timber.d(join(parts));
    }

    public static void i(Object... parts) {
        Timber.i(join(parts));
    }

    public static void e(Object... parts) {
        Timber.e(join(parts));
    }

    private static String join(Object[] parts) {
        // TextUtils.join uses each part's text form, so d("id", 5) logs id 5.
        return TextUtils.join(" ", parts);
    }
}
