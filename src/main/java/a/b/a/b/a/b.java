package a.b.a.b.a;

import android.support.annotation.NonNull;

/** Compile-only shell of the fingerprint key library (obfuscated names as the code calls them); no core is available. */
public interface b {
    void a(@NonNull e result);
}
