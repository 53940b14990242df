package a.b.a.c;

/** Slot 3: the legacy core (key store auth keys, the app key in the TEE). */
public class e extends CoreSlot {
    public e() {
        super(new app.keymaster.legacy.KeymasterLegacyImpl());
    }
}
