package dorletec;

import kpp.callback.CalibrationCallback2;

/** A calibration run whose data all went to the car: the connector and the app's callback (the run is its own owner). */
public class CalibrationState {
    public final CalibrationState owner = this;
    public final BleConnector connector;
    public final CalibrationCallback2 callback;

    public CalibrationState(BleConnector connector, CalibrationCallback2 callback) {
        this.connector = connector;
        this.callback = callback;
    }
}
