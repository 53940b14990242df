/*
 * The defaults chain together, so an implementer who overrides logErrorMessage(tag, message) also
 * receives the three-argument form.
 */
package com.fennetix.kppsdkv2.digitalkey.callback;

/**
 * Where the SDK logs. An implementation gives log, debug and info; the levels it leaves out go to
 * log, and an error with a throwable goes to the two-argument error line.
 */
public interface LogInterface {
    void log(String tag, String message);

    void logDebugMessage(String tag, String message);

    void logInfoMessage(String tag, String message);

    default void logErrorMessage(String tag, String message) {
        log(tag, message);
    }

    /**
     * The throwable's toString is appended with no separator. Message "failed: " with an
     * IOException("x") logs "failed: java.io.IOException: x", and the stack trace is not written.
     * A null throwable logs the message alone.
     */
    default void logErrorMessage(String tag, String message, Throwable throwable) {
        logErrorMessage(tag, throwable == null ? message : message + throwable);
    }

    default void logWarnMessage(String tag, String message) {
        log(tag, message);
    }

    default void logVerboseMessage(String tag, String message) {
        log(tag, message);
    }

    default void logAssertMessage(String tag, String message) {
        log(tag, message);
    }
}
