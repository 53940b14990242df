/*
 * Callback base for writes that report only a failure.
 */
package ble.callback;

import ble.exception.BleException;

public abstract class WriteCallback extends CallbackBase{
    public abstract void onFailure(BleException exception);
}
