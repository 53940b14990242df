/*
 * An SDK step's outcome: success with no value, or a KPPException.
 */
package com.quarero.newRetail.blue.interfaces;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface BlueSdkListener {
    void onSuccess();

    void onFailure(KPPException e);
}
