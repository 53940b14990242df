package a.b.a.c;

/** Slot 2: the SOTER key service core (Api28TeltenoCore); not joined here, so the slot is empty. */
public class h extends a_2 {
    public h() {
        super(null);
    }
}
