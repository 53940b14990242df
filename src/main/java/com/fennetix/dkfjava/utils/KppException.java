/*
 * An unchecked exception that pairs a message with an int code, read back through getCode().
 */
package com.fennetix.dkfjava.utils;

/** A failure of the native digital-key store, with its native code. */
public class KppException extends RuntimeException {
    private final int code;

    public KppException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
