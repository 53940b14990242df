/*
 * Unchecked exception that carries an ErrorCode built from an int, which is 0 when no code is
 * given. getMessage embeds that ErrorCode's toString in a fixed text.
 */
package com.fennetix.crypto;

import sdk.kpp.crypto.ErrorCode;

public class CryptoException extends RuntimeException {
    public static final long serialVersionUID = 1L;

    public final ErrorCode errorCode;

    public CryptoException() {
        errorCode = new ErrorCode(0);
    }

    public CryptoException(int code) {
        this.errorCode = new ErrorCode(code);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return String.format("Crypto exception(code=%s)", errorCode.toString());
    }
}
