/*
 * One mutable global host. The getter reads the current value on each call, so setting it affects
 * every request built afterwards.
 */
package com.quarero.newRetail.constant;

/**
 * The backend host every request path is appended to (no trailing slash).
 */
public class ConstantHttp {
    public static String HTTP_HOST_CURRENT_GLOBAL = "";

    public static String getHttpHostCurrentGlobal() {
        return HTTP_HOST_CURRENT_GLOBAL;
    }

    public static void setHttpHostCurrentGlobal(String host) {
        HTTP_HOST_CURRENT_GLOBAL = host;
    }
}
