/*
 * Base checked exception for TEE failures that are not TA failures; it carries only a message.
 */
package com.fennetix.teec;

/**
 * A failure reported by the TEE client API, the communication stack or the TEE itself.
 */
public class TeeException extends Exception {
    public TeeException(String message) {
        super(message);
    }
}
