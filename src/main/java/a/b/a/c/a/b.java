package a.b.a.c.a;

import android.content.Context;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class b {
    public b(Context context) {
    }

    public boolean a() {
        return false;
    }
}
