/*
 * A reply with a numeric code, a message and data naming one activity by activityId, with its
 * image address. activityId reads 0 and imgUrl reads null when absent.
 */
package com.quarero.newRetail.model;

public class LiveActivityResponse {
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
        private int activityId;
        private String imgUrl;

        public int getActivityId() {
            return activityId;
        }

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
