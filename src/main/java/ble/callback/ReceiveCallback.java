/*
 * Callback base that receives incoming byte arrays or a failure.
 */
package ble.callback;

import ble.exception.BleException;

public abstract class ReceiveCallback extends CallbackBase {
    public abstract void onData(byte[] data);

    public abstract void onFailure(BleException exception);
}
