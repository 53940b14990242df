/*
 * Carries a server error code next to the message. getMessage gives the text and getErrorCode
 * gives the code.
 */
package com.quarero.newRetail.mananger;

/** An error code with the text shown for it. */
public class HttpException extends Exception {
    private final String errorCode;

    public HttpException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
