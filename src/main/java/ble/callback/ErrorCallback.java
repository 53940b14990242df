/*
 * Callback base for operations that report only a failure.
 */
package ble.callback;

import ble.exception.BleException;

public abstract class ErrorCallback extends CallbackBase {
    public abstract void onFailure(BleException exception);
}
