/*
 * A msg with data holding aaaid, tspId and a token. aaaid is a long and tspId an int, and both
 * read 0 when absent.
 */
package com.quarero.newRetail.model;

public class UserInfo3AResponse {
    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long aaaid;
        private int tspId;
        private String token;

        public long getAaaid() {
            return aaaid;
        }

        public int getTspId() {
            return tspId;
        }

        public String getToken() {
            return token;
        }
    }
}
