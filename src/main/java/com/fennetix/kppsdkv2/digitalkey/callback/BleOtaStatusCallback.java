/*
 * Reports a BLE OTA update: whether one is needed, progress as current of total, then failure,
 * success or already up to date.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface BleOtaStatusCallback {
    void updateOtaProcess(int current, int total);

    void needUpdateOta(boolean need);

    void updateOtaFailure(KPPException e);

    void updateOtaSuccess();

    void alreadyUpToDate();
}
