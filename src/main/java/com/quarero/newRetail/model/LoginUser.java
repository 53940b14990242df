/*
 * The signed-in account as a reply carries it: a numeric id, the phone, codes, names, the access
 * token and its refresh token. All fields are read-only, and id reads 0 when absent.
 */
package com.quarero.newRetail.model;

public class LoginUser {
    private long id;
    private String phone;
    private String userCode;
    private String userName;
    private String userType;
    private String token;
    private String no;
    private String refreshToken;

    public long getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserType() {
        return userType;
    }

    public String getToken() {
        return token;
    }

    public String getNo() {
        return no;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
