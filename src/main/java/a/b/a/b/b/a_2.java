package a.b.a.b.b;

import android.util.SparseArray;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final SparseArray<String> scenes = new SparseArray<>();

    public static a_2 a() {
        return INSTANCE;
    }

    public boolean b() {
        return false;
    }

    public SparseArray<String> d() {
        return scenes;
    }
}
