/*
 * Status message that closes an OTA session; verify accepts any non-null result string without
 * checking that it is pass or fail.
 */
package com.fennetix.tam.agent.app.message;

/**
 * The end of an OTA session: {"Status": {"result": "pass" or "fail", "error_message": ...}}.
 */
public class Status implements IMsgVerify {
    private String result;

    public String getResult() {
        return result;
    }

    @Override
    public boolean verify() {
        return result != null;
    }
}
