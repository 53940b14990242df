/*
 * Outcome of a car operation: raw response bytes on success, a KPPException on failure.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface CarOperationCallback {
    void onOperationSuccess(byte[] data);

    void onOperationFailure(KPPException e);
}
