/*
 * An InitRequest built with a null argument; InitTask fills in its context before running it.
 */
package app.wrapper.task;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class InitParams extends a.b.a.b.f.InitRequest {
    public InitParams() {
        super(null);
    }
}
