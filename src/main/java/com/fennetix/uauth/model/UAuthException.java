/*
 * Unchecked exception that carries a numeric code next to its message, read through getCode.
 */
package com.fennetix.uauth.model;

/** A UAuth call that cannot run at all (null callback, no biometric core). */
public class UAuthException extends RuntimeException {
    private final int code;

    public UAuthException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
