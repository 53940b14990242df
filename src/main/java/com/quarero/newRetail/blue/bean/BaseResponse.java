/*
 * Carries the two fields every digital-key reply shares, read only through getters; subclasses add
 * the payload.
 */
package com.quarero.newRetail.blue.bean;

/** The digital-key server's envelope: status SUCCEED, or an error message. */
public class BaseResponse {
    private String status;
    private String errorMessage;

    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
