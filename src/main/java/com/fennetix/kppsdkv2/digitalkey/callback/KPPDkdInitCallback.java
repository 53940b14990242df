/*
 * DKD initialisation: the start hands over a RootCACallback to answer, then comes success or a
 * KPPException.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface KPPDkdInitCallback {
    void onDKDInitStart(RootCACallback callback);

    void onDKDInitSuccess();

    void onDKDInitFailure(KPPException e);
}
