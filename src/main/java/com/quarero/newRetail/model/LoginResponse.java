/*
 * Extends the status envelope with the signed-in user's data: token, mobile, userType and
 * bindStatus. bindStatus reads false when the reply leaves it out, and data is null when the reply
 * has none.
 */
package com.quarero.newRetail.model;

public class LoginResponse extends BaseResponse {
    private UserDataBean data;

    public UserDataBean getData() {
        return data;
    }

    public static class UserDataBean {
        private String token;
        private String mobile;
        private String userType;
        private boolean bindStatus;

        public String getToken() {
            return token;
        }

        public String getMobile() {
            return mobile;
        }

        public String getUserType() {
            return userType;
        }

        public boolean isBindStatus() {
            return bindStatus;
        }
    }
}
