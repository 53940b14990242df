package com.quarero.newRetail.model;

public class VersionInfoResponse {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String versionNumber;

        public String getVersionNumber() {
            return versionNumber;
        }
    }
}
