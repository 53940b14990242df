package a.b.a.a;

import android.content.Context;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class a_2 {
    public static void a(a.b.a.b.a.b listener, a.b.a.b.f.c request) {
    }

    public static void a(Context context, a.b.a.b.a.b listener, a.b.a.b.f.h request) {
    }

    public static void b() {
    }

    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}
