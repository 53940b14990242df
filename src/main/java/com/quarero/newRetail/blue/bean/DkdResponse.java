/*
 * Holds the parsed certificate reply: one data string plus BaseResponse's fields.
 */
package com.quarero.newRetail.blue.bean;

/** The issued device certificate. */
public class DkdResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
