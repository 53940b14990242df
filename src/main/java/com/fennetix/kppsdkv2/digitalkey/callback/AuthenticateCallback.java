/*
 * Reports the outcome of an authentication: success, or failure with a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface AuthenticateCallback {
    void onSuccess();

    void onFailure(KPPException e);
}
