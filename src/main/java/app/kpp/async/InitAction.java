/*
 * Gate.enqueueInit wraps the listener so that a success opens the gate first.
 */
package app.kpp.async;

/** An init step run by a {@link Gate}; it reports to the listener it is given. */
public interface InitAction {
    void execute(VoidListener callback);
}
