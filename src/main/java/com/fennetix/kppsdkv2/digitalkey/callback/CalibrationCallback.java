/*
 * Reports calibration for each numbered step, as started and succeeded, then all done, or a
 * failure.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface CalibrationCallback {
    void onStart(int step);

    void onSuccess(int step);

    void onAllSuccess();

    void onFailure(KPPException e);
}
