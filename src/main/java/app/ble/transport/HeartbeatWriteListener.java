/*
 * Write listener for the heartbeat frame. Success is ignored and failure is only logged, so a
 * failed heartbeat is neither retried nor reported upward.
 */
package app.ble.transport;

import ble.exception.BleException;
import app.ble.util.LogBridgeHolder;

public class HeartbeatWriteListener implements WriteOperation.WriteListener {
    public HeartbeatWriteListener(BlePacketChannel owner) {}

    @Override
    public void onSuccess() {}

    @Override
    public void onFailure(BleException exception) {
        LogBridgeHolder.error("Send 0x09 to vehicle failed", exception);
    }
}
