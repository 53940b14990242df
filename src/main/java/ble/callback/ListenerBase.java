/*
 * Empty abstract base for implementations of the Listener marker.
 */
package ble.callback;

public abstract class ListenerBase implements Listener {
}
