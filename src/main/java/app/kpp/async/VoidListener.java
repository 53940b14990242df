/*
 * AsyncResult.then(VoidListener) and Gate report to it, leaving out any value.
 */
package app.kpp.async;

/** Hears whether a step without a value succeeded. */
public interface VoidListener {
    void onSuccess();

    void onFailure(Exception e);
}
