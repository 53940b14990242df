package a.b.a.c;

/** A core slot with no core in this app. */
public class b_2 extends CoreSlot {
    public b_2() {
        super(null);
    }
}
