package a.b.a.c;

/** Slot 2: the SOTER key service core (supported once the service is bound). */
public class h extends CoreSlot {
    public h() {
        super(new app.keymaster.legacy.Api28TeltenoCore());
    }
}
