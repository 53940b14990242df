/*
 * Static holder of the SDK's set-up. setUp stores one key as both appKey and serviceProviderId,
 * and both are null until then.
 */
package com.fennetix.common;

/** The UAuth SDK's set-up: the application key it runs under. */
public final class Core {
    public static String appKey;
    /** The service provider the TEE crypto store keeps this app's keys under. */
    public static String serviceProviderId;

    private Core() {
    }

    public static void setUp(String appKey) {
        Core.appKey = appKey;
        Core.serviceProviderId = appKey;
    }
}
