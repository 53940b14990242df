/*
 * Base of the vehicle replies, and each subclass adds its own data field. returnErrMsg is the only
 * settable value, so a caller can put its own error text on a reply. code reads 0 and
 * returnSuccess reads false when absent.
 */
package com.quarero.newRetail.model;

import java.io.Serializable;

/**
 * The vehicle services' answer envelope: the code (403: the session has ended), whether the call
 * succeeded and its error text, and for a remote command the request id to poll with.
 */
public class VehicleBaseResponse implements Serializable {
    private int code;
    private String msg;
    private boolean returnSuccess;
    private String returnErrMsg;
    private String requestId;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isReturnSuccess() {
        return returnSuccess;
    }

    public String getReturnErrMsg() {
        return returnErrMsg;
    }

    public void setReturnErrMsg(String returnErrMsg) {
        this.returnErrMsg = returnErrMsg;
    }

    public String getRequestId() {
        return requestId;
    }
}
