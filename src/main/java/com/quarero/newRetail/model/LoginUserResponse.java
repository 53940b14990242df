/*
 * An envelope of code and msg around one LoginUser in data, which is null when absent.
 */
package com.quarero.newRetail.model;

public class LoginUserResponse {
    private int code;
    private String msg;
    private LoginUser data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginUser getData() {
        return data;
    }
}
