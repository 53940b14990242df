package a.b.a.b.a;

import android.support.annotation.NonNull;

/** Part of the fingerprint key wrapper (obfuscated names as the code calls them): see a.b.a.c.g. */
public interface b {
    void onResult(@NonNull TaskResult result);
}
