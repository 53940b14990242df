/*
 * On success, gives the returned bytes to the connector as calibration data, and only then tells
 * the owner's callback that calibration is finished.
 */
package dorletec;

import app.kpp.async.SuccessContinuation;

public class SendCalibrationSuccessHandler implements SuccessContinuation {
    public final CalibrationState state;

    public SendCalibrationSuccessHandler(CalibrationState calibrationState) {
        this.state = calibrationState;
    }

    @Override
    public Object onSuccess(Object obj) throws Exception {
        BleConnector.onCalibrationData(this.state.owner.connector, (byte[]) obj);
        this.state.owner.callback.onFinish();
        return null;
    }
}
