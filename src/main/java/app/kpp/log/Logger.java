/*
 * Each method formats its message and then logs it at one level. The args array becomes
 * String.format's varargs, so a specifier with no matching argument throws an
 * IllegalFormatException before anything is logged.
 */
package app.kpp.log;

import android.util.Log;

/** Log facade of the key wrapper: formats with String.format and writes to android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String format, Object[] args) {
        Log.i(tag, String.format(format, args));
    }

    public static void warn(String tag, String format, Object[] args) {
        Log.w(tag, String.format(format, args));
    }

    public static void error(String tag, String format, Object[] args) {
        Log.e(tag, String.format(format, args));
    }

    public static void debug(String tag, String format, Object[] args) {
        Log.d(tag, String.format(format, args));
    }
}
