/*
 * Reports the outcome of an occlusion command send to the waiting task. onConnected counts as
 * success and onError passes the exception on, each followed by a debug log line. Packets arriving
 * here are ignored.
 */
package dorletec;

import ble.exception.BleException;
import app.ble.transport.BleDataListener;
import app.task.ErrorCallback;

public class OcclusionSendCallback implements BleDataListener.Callback {
    public final OcclusionCommandTask task;
    public final ErrorCallback callback;

    public OcclusionSendCallback(OcclusionCommandTask task, ErrorCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onPacket(int type, int length, byte[] data) {

    }

    @Override
    public void onConnected() {
        this.callback.onSuccess((Void) null);
        BleConnector.getKppCore(this.task.connector).logger.logDebugMessage(BleConnector.TAG, "Send occlusion command success");
    }

    @Override
    public void onError(BleException e) {
        // Failure is logged at debug level and without the error text, so the exception itself
        // reaches only the completer.
        this.callback.onFailure(e);
        BleConnector.getKppCore(this.task.connector).logger.logDebugMessage(BleConnector.TAG, "Send occlusion command failure");
    }
}
