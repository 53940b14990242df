/*
 * Single-method failure listener that takes any Exception.
 */
package kpp.core.timer;

/** Hears that a step failed. */
public interface ErrorCallback {
    void onError(Exception e);
}
