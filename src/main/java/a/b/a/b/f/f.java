package a.b.a.b.f;

/** A wrapper task: run on the queue's thread, it fills its result and hands it to its listener. */
public abstract class f {
    public a.b.a.b.a.b a_5;

    /** Fills the result; the queue then hands it to the listener, unless this returns false. */
    public abstract boolean a(a.b.a.b.a.e result);
}
