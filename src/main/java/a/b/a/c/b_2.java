package a.b.a.c;

/** A core slot with no core in this app. */
public class b_2 extends a_2 {
    public b_2() {
        super(null);
    }
}
