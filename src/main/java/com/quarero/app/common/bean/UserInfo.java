/*
 * Mutable holder of the signed-in user's mobile number, token and user type, all plain strings
 * that stay null until set.
 */
package com.quarero.app.common.bean;

/** The signed-in user as other modules see it through NewRetailService. */
public class UserInfo {
    private String mobile;
    private String token;
    private String userType;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
