package a.c.c.a.b;

import android.util.Log;

/** Part of the fingerprint key wrapper (obfuscated names as the code calls them): see a.b.a.c.CoreSwitch. */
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
