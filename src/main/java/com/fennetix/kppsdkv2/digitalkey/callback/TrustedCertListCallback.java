/*
 * Outcome of a trusted certificate list call: success, or a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface TrustedCertListCallback {
    void onSuccess();

    void onFailure(KPPException e);
}
