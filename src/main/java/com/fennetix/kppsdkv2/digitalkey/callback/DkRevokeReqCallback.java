/*
 * Outcome of signing a DK revoke request: the signed request string, or a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface DkRevokeReqCallback {
    void onSignSuccess(String request);

    void onSignFailure(KPPException e);
}
