package app.ble.transport;

import ble.exception.BleException;
import app.ble.util.LogBridgeHolder;

/**
 * Indicate listener for ProtocolStartTask. Unlike NotifyBridge, success only logs and does not
 * trigger authentication. Indicated data goes to the worker handler through IndicateDataTask.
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

    public void onIndicateData(byte[] data) {
        BlePacketChannel.getWorkerHandler(task.owner).post(new IndicateDataTask(this, data));
    }

    public void onIndicateFailure(BleException exception) {
        // Reports once, then clears the listener so further errors are ignored.
        if(BlePacketChannel.getListener(task.owner) != null) {
            BlePacketChannel.getListener(task.owner).onError(exception);
            BlePacketChannel.setListener(task.owner, null);
        }
    }
}
