/*
 * Wraps a Keymaster3Provider; tried first, so preferred whenever supported.
 */
package a.b.a.c;

/** Slot 1: the attested key store core (its root check must pass). */
public class Keymaster3Slot extends CoreSlot {
    public Keymaster3Slot() {
        super(new app.keymaster.legacy.Keymaster3Provider());
    }
}
