/*
 * Holder for one AuthKeyManager; select always skips a slot whose core is null.
 */
package a.b.a.c;

import app.keymaster.legacy.AuthKeyManager;

/** One slot of the wrapper's core switch: the fingerprint key core it drives, or none. */
public class CoreSlot {
    public final AuthKeyManager core;

    public CoreSlot(AuthKeyManager core) {
        this.core = core;
    }
}
