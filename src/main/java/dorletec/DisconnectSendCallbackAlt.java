/*
 * Write callback for the disconnect frame that treats success and failure alike. Either way it
 * posts the retry runnable back onto the connector's handler after 3000 ms, so the next run can
 * re-check the link and the count.
 */
package dorletec;

import ble.exception.BleException;
import app.ble.transport.WriteOperation;

public class DisconnectSendCallbackAlt implements WriteOperation.WriteListener {
    public final Runnable retryTask;
    public final DisconnectRetryTaskAlt task;

    public DisconnectSendCallbackAlt(DisconnectRetryTaskAlt disconnectRetryTask, Runnable runnable) {
        this.task = disconnectRetryTask;
        this.retryTask = runnable;
    }

    @Override
    public void onSuccess() {
        BleConnector.getHandler(this.task.connector).postDelayed(this.retryTask, 3000L);
    }

    @Override
    public void onFailure(BleException bleException) {
        BleConnector.getHandler(this.task.connector).postDelayed(this.retryTask, 3000L);
    }
}
