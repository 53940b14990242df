/*
 * Holds the origin value written by the native library; origin is package-private, so only
 * com.fennetix.teec sets it.
 */
package com.fennetix.teec;

/**
 * Where a result came from, set by the native library: 1 client API, 2 communication stack,
 * 3 common TEE code, 4 the trusted application.
 */
public class ReturnOrigin {
    int origin;

    public int getOrigin() {
        return origin;
    }
}
