/*
 * Exception for a TA failure; func "InvokeCommand" with code 0xFFFF0006 gives the message
 * "InvokeCommand: trusted application returned 0xffff0006".
 */
package com.fennetix.teec;

/**
 * A failure reported by the trusted application (return origin 4), with the TA's code.
 */
public class TaException extends Exception {
    public TaException(String func, int code) {
        super(func + ": trusted application returned 0x" + Integer.toHexString(code));
    }
}
