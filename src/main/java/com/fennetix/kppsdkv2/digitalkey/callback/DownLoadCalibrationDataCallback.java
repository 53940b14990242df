/*
 * App-side downloads for a unit type: the vehicle list, and the calibration data for given VINs,
 * both answered through GetCalibrationDataCallback.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import java.util.List;

public interface DownLoadCalibrationDataCallback {
    void downloadVehicleList(GetCalibrationDataCallback callback, String unitType);

    void downloadCalibrationData(GetCalibrationDataCallback callback, List<String> vins, String unitType);
}
