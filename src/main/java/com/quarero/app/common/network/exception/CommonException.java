/*
 * Pairs a request failure's HTTP status with a message to show, and lets callers ask whether it
 * may be retried by checking the kept cause.
 */
package com.quarero.app.common.network.exception;

import java.io.IOException;

/**
 * A failed request: the HTTP status (0 when no answer came) and a text to show.
 */
public class CommonException extends Exception {
    private final int code;

    public CommonException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** True when no answer came, so the same request may be tried again. */
    public boolean isNetworkError() {
        // Only an IOException cause counts, so failures built from an HttpException or a parse
        // error are never network errors.
        return getCause() instanceof IOException;
    }
}
