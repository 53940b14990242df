/*
 * Outcome of BLE initialisation: success, or failure with a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface KPPBleInitCallback {
    void BleInitSuccess();

    void BleInitFailure(KPPException e);
}
