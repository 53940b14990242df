/*
 * Outcome of SDK initialisation, plus onGetRootCA, which passes a RootCACallback for the app to
 * answer.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface KPPSdkInitCallback {
    void onKppSdkInitSuccess();

    void onKppSdkInitFailure(KPPException e);

    void onGetRootCA(RootCACallback callback);
}
