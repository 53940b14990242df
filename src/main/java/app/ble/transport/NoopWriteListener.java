package app.ble.transport;

import ble.exception.BleException;
import app.ble.util.LogBridgeHolder;

public class NoopWriteListener implements WriteOperation.WriteListener {
    /**
     * The owner argument is ignored; only failures are logged, and success is dropped.
     */
    public NoopWriteListener(BlePacketChannel owner) {}

    @Override
    public void onSuccess() {}

    @Override
    public void onFailure(BleException exception) {
        LogBridgeHolder.error("Send 0x09 to vehicle failed", exception);
    }
}
