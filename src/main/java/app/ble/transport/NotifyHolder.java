/*
 * Registry entry for a notify subscription that carries only the listener; the operation argument
 * is not stored.
 */
package app.ble.transport;

import ble.callback.NotifyCallback;

public class NotifyHolder extends NotifyCallback {
    public final NotifyOperation.NotifyListener listener;

    public NotifyHolder(NotifyOperation operation, NotifyOperation.NotifyListener listener) {
        this.listener = listener;
    }
}
