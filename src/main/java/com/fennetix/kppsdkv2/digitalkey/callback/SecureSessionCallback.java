/*
 * Two success signals with no arguments, and no failure method.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

/** The outcome of a secure session's SK exchange: ready for operations, or built with the user's authentication. */
public interface SecureSessionCallback {
    void buildToSkBeginSuccess();

    void buildSecureSessionSuccess();
}
