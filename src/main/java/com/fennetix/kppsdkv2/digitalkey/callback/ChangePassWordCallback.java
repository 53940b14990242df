/*
 * Outcome of a password change; a failure carries only a message string.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

public interface ChangePassWordCallback {
    void onChangePassWordSuccess();

    void onChangePassWordFailure(String errMsg);
}
