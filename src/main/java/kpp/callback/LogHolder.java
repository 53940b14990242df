/*
 * A mutable box around one logger of any type; delegate is public and can be replaced at any time.
 */
package kpp.callback;

/** Holds the logger that log lines from the service are handed to. */
public class LogHolder<T> {
    public T delegate;

    public LogHolder(T delegate) {
        this.delegate = delegate;
    }
}
