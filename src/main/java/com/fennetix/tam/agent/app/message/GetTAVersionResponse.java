/*
 * Holds result, error_message and version with getters only. Nothing in this class assigns them,
 * so they read as null unless filled from outside.
 */
package com.fennetix.tam.agent.app.message;

/**
 * The TSM's answer to GetTAVersion, sent as a Status.
 */
public class GetTAVersionResponse {
    private String result;
    private String error_message;
    private String version;

    public String getResult() {
        return result;
    }

    public String getError_message() {
        return error_message;
    }

    public String getVersion() {
        return version;
    }
}
