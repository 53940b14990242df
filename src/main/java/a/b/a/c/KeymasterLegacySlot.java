/*
 * Wraps KeymasterLegacyImpl; select installs it only when slots 1 and 2 are unsupported.
 */
package a.b.a.c;

/** Slot 3: the legacy core (key store auth keys, the app key in the TEE). */
public class KeymasterLegacySlot extends CoreSlot {
    public KeymasterLegacySlot() {
        super(new app.keymaster.legacy.KeymasterLegacyImpl());
    }
}
