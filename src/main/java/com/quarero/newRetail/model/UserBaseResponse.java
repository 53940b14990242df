/*
 * The bare code and msg envelope, for replies that carry no data.
 */
package com.quarero.newRetail.model;

public class UserBaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
