/*
 * Groups the BleConnector and the app's RemoteCalibrationCallback of one calibration run. Its
 * owner field always refers to the instance itself.
 */
package dorletec;

import kpp.callback.RemoteCalibrationCallback;

/** A calibration run whose data all went to the car: the connector and the app's callback (the run is its own owner). */
public class CalibrationState {
    public final CalibrationState owner = this;
    public final BleConnector connector;
    public final RemoteCalibrationCallback callback;

    public CalibrationState(BleConnector connector, RemoteCalibrationCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }
}
