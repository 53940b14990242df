package a.c.c.a.b;

import android.util.Log;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class a {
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
