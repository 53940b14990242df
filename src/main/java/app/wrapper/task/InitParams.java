package app.wrapper.task;

/** The fingerprint key wrapper under its plain names, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class InitParams extends a.b.a.b.f.InitRequest {
    public InitParams() {
        super(null);
    }
}
