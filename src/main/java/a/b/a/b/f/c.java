package a.b.a.b.f;

import android.content.Context;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class c {
    public Context c;
    public Integer a_5;
    public String b;
    public a.b.a.b.c.d d;
    public a.b.a.b.c.e e;

    public c(Object unused) {
    }
}
