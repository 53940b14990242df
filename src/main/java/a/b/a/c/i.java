package a.b.a.c;

/** Slot 1: the attested key store core (its root check must pass). */
public class i extends CoreSlot {
    public i() {
        super(new app.keymaster.legacy.Keymaster3Provider());
    }
}
