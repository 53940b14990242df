package a.b.a.c;

import app.keymaster.legacy.AuthKeyManager;

/** One slot of the wrapper's core switch: the fingerprint key core it drives, or none. */
public class a_2 {
    public final AuthKeyManager core;

    public a_2(AuthKeyManager core) {
        this.core = core;
    }
}
