/*
 * Empty marker interface that lets listener types share one type.
 */
package ble.callback;

public interface Listener {
}
