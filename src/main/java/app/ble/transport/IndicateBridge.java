package app.ble.transport;

import ble.exception.BleException;
import app.core.ble.sdk.log.LogBridgeHolder;
import app.core.car.connect.CarConnectCallback;

/**
 * Indicate listener for ProtocolStartTask. Unlike NotifyBridge, success only logs and does not
 * trigger authentication.
 */
public class IndicateBridge implements IndicateOperation.IndicateListener {
    public final ProtocolStartTask task;

    public IndicateBridge(ProtocolStartTask task) {
        this.task = task;
    }

    public void onIndicateSuccess() {
        LogBridgeHolder.info(
                new StringBuilder()
                        .append("Open indicate success on ")
                        .append(BlePacketChannel.getDevice(task.owner).getName())
                        .toString()
        );
    }

    public void onIndicateFailure(BleException exception) {
        // Reports once, then clears the listener so further errors are ignored.
        if(BlePacketChannel.getListener(task.owner) != null) {
            ((CarConnectCallback) BlePacketChannel.getListener(task.owner)).onError(exception);
            BlePacketChannel.setListener(task.owner, null);
        }
    }
}
