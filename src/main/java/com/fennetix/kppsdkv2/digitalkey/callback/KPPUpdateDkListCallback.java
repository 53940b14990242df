/*
 * Outcome of updating the DK list: success, or a KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface KPPUpdateDkListCallback {
    void onUpdateListSuccess();

    void onUpdateListFailure(KPPException e);
}
