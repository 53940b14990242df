/*
 * Immutable event that reports whether a login succeeded.
 */
package com.quarero.app.common.event;

public class LoginEvent {
    private final boolean success;

    public LoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
