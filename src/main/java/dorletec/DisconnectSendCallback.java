/*
 * Keeps the disconnect retry loop going. Whether the frame write succeeds or fails, the retry
 * runnable is posted again on the connector's handler after 3000 ms, where it checks the
 * connection and its retry count.
 */
package dorletec;

import ble.exception.BleException;
import app.ble.transport.WriteOperation;

public class DisconnectSendCallback implements WriteOperation.WriteListener {
    public final Runnable retryTask;
    public final DisconnectRetryTask task;

    public DisconnectSendCallback(DisconnectRetryTask task, Runnable retryTask) {
        this.task = task;
        this.retryTask = retryTask;
    }

    @Override
    public void onSuccess() {
        BleConnector.getHandler(this.task.connector).postDelayed(this.retryTask, 3000L);
    }

    @Override
    public void onFailure(BleException e) {
        BleConnector.getHandler(this.task.connector).postDelayed(this.retryTask, 3000L);
    }
}
