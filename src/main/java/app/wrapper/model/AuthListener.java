package app.wrapper.model;

/** The fingerprint key wrapper under its plain names, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public interface AuthListener<T> {
    void onResult(T result);
}
