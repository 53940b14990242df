/*
 * Thin static forwarders to android.util.Log. Only i formats, so its message is a String.format
 * pattern, and a literal percent sign must be written %%.
 */
package a.c.c.a.b;

import android.util.Log;

/** The fingerprint key wrapper's log: android.util.Log, with printf-style info. */
public class WrapperLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, String.format(msg, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
