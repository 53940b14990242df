/*
 * Callback placed in the notify registry that carries only the indicate listener; the operation
 * argument is not stored.
 */
package app.ble.transport;

import ble.callback.ReadCallback;

public class IndicateCallback extends ReadCallback {
    public final IndicateOperation.IndicateListener listener;

    public IndicateCallback(IndicateOperation operation, IndicateOperation.IndicateListener listener) {
        this.listener = listener;
    }
}
