/*
 * Immutable outcome of a password change, with error code 0 on success.
 */
package com.fennetix.uauth.model;

/** The outcome of a password change: 0 when changed, else an error code and message. */
public class PasswordChangeResult {
    private final int errorCode;
    private final String errorMsg;

    public PasswordChangeResult(boolean changed) {
        // false yields error code -65526 with the message "password not changed"; true yields 0
        // and a null message.
        this(changed ? 0 : -65526, changed ? null : "password not changed");
    }

    public PasswordChangeResult(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
