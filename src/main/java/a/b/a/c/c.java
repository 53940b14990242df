package a.b.a.c;

/** A core slot with no core in this app. */
public class c extends CoreSlot {
    public c() {
        super(null);
    }
}
