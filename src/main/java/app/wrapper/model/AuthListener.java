/*
 * A single-method callback, so a lambda can serve; Task calls it with each result.
 */
package app.wrapper.model;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public interface AuthListener<T> {
    void onResult(T result);
}
