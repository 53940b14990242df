/*
 * Answers two requests: the root CA certificates as a string array, and an enrolment's
 * certificate. Each has a KPPException on failure.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

public interface RootCACallback {
    void onGetRootCASuccess(String[] certs);

    void onGetRootCAFailure(KPPException e);

    void onEnrollSuccess(String cert);

    void onEnrollFailure(KPPException e);
}
