/*
 * Notify listener for the protocol start path. Once notifications are enabled it logs and starts
 * the authentication request. It forwards each notified frame to the worker handler as a
 * NotifyDataTask, and reports a subscribe failure once to the channel listener.
 */
package app.ble.transport;

import ble.exception.BleException;
import app.ble.util.LogBridgeHolder;

public class NotifyBridge implements NotifyOperation.NotifyListener {
    public final ProtocolStartTask task;

    public NotifyBridge(ProtocolStartTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        LogBridgeHolder.info(
                new StringBuilder()
                        .append("Open notify success on ")
                        .append(BlePacketChannel.getDevice(task.owner).getName())
                        .toString()
        );
        // Authentication starts only after the subscription succeeds, so frames the device sends
        // back can be received.
        BlePacketChannel.triggerAuthRequest(task.owner);

    }

    @Override
    public void onData(byte[] data) {
        BlePacketChannel.getWorkerHandler(task.owner).post(new NotifyDataTask(this, data));
    }

    @Override
    public void onFailure(BleException exception) {
        if(BlePacketChannel.getListener(task.owner) != null) {
            BlePacketChannel.getListener(task.owner).onError(exception);
            // Clearing the listener keeps the same failure from being reported twice.
            BlePacketChannel.setListener(task.owner, null);
        }
    }
}
