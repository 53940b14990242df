/*
 * Wraps an Api28TeltenoCore; select tries it second.
 */
package a.b.a.c;

/** Slot 2: the SOTER key service core (supported once the service is bound). */
public class Api28Slot extends CoreSlot {
    public Api28Slot() {
        super(new app.keymaster.legacy.Api28TeltenoCore());
    }
}
