/*
 * Result callback that carries only the write listener; the operation argument is not stored.
 */
package app.ble.transport;

import ble.callback.ResultCallback;

public class WriteResultCallback extends ResultCallback {
    public final WriteOperation.WriteListener listener;

    public WriteResultCallback(WriteOperation operation, WriteOperation.WriteListener listener) {
        this.listener = listener;
    }
}
