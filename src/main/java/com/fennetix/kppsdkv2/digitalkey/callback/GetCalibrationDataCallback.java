/*
 * Answers to the two calibration downloads. The vehicle list or the calibration data arrives as a
 * list of string-to-string maps, and each download has its own KPPException failure.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.List;
import java.util.Map;

public interface GetCalibrationDataCallback {
    void onGetVehicleListSuccess(List<Map<String, String>> vehicles);

    void onGetVehicleListFailure(KPPException e);

    void onGetCalibrationDataSuccess(List<Map<String, String>> data);

    void onGetCalibrationDataFailure(KPPException e);
}
