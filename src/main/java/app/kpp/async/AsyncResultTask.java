/*
 * AsyncResult's constructor runs it at once, and a throw counts as a failure.
 */
package app.kpp.async;

/** A step that reports its outcome to the given completer. */
public interface AsyncResultTask<T> {
    void execute(Completer<T> completer) throws Exception;
}
