/*
 * Thrown by TsmConnection.receive with the URL and status code in its message; callers that catch
 * IOException also catch it.
 */
package com.fennetix.tam.agent.app.http;

import java.io.IOException;

/**
 * The TSM answered, but not with HTTP 200.
 */
public class TsmConnectionException extends IOException {
    public TsmConnectionException(String message) {
        super(message);
    }
}
