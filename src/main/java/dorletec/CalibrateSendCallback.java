/*
 * Handles the outcome of sending calibration data. Success releases the waiting task and schedules
 * a ResumeTask. Failure releases it with the error and hands recovery to the core according to its
 * gate state. Incoming packets are ignored.
 */
package dorletec;

import ble.exception.BleException;
import app.ble.transport.BleDataListener;
import app.task.ErrorCallback;
import app.authresult.StringUtils2;

public class CalibrateSendCallback implements BleDataListener.Callback {
    public final CalibrateDataTask manager;
    public final ErrorCallback callback;

    public CalibrateSendCallback(CalibrateDataTask manager, ErrorCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onPacket(int type, int length, byte[] data) {

    }

    @Override
    public void onConnected() {
        BleConnector.getKppCore(this.manager.connector).logger.logDebugMessage(BleConnector.TAG, "Send calibrateData success");
        this.callback.onSuccess((Void) null);
        // The resume step runs 200 ms after the success signal, through the connector's handler.
        BleConnector.getHandler(this.manager.connector).postDelayed(new ResumeTask(this), 200L);
    }

    @Override
    public void onError(BleException e) {
        this.callback.onFailure(e);
        BleConnector.getKppCore(this.manager.connector).logger.logErrorMessage(BleConnector.TAG, StringUtils2.newStringBuilder("Send calibrateData failure").append(e.description).toString());
        // Which recovery runs depends on isGateOpen at the moment of failure, not on the state
        // when the send began.
        if (BleConnector.getKppCore(this.manager.connector).isGateOpen()) {
            BleConnector.getKppCore(this.manager.connector).handleOpenGateFailure();
        } else {
            BleConnector.getKppCore(this.manager.connector).handleClosedGateFailure();
        }

    }
}
