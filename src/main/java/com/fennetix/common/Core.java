package com.fennetix.common;

/** The UAuth SDK's set-up: the application key it runs under. */
public final class Core {
    public static String appKey;

    private Core() {
    }

    public static void setUp(String appKey) {
        Core.appKey = appKey;
    }
}
