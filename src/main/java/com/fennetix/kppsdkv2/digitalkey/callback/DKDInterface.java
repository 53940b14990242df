/*
 * The enrolment answer comes back through the passed RootCACallback rather than as a return value.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

/** The app enrols the DKD certificate: it sends the csr to its server and answers the callback. */
public interface DKDInterface {
    void onDKDEnroll(String csr, RootCACallback callback);
}
