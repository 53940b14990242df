package com.fennetix.dkfjava.api;

import java.security.SecureRandom;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native library dkf_java behind DkfBase (the device's digital-key store), as a
 * Robolectric shadow: no library is loaded; the store is opened and has a device id of its own.
 * Only what the SDK's init reaches is here so far.
 */
@Implements(DkfBase.class)
public class ShadowDkfBase {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static byte[] deviceId;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long init(byte[] data) {
        if (deviceId == null) {
            byte[] raw = new byte[8];
            new SecureRandom().nextBytes(raw);
            StringBuilder id = new StringBuilder();
            for (byte b : raw) {
                id.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
            }
            deviceId = id.toString().getBytes();
        }
        return 1L;
    }

    @Implementation
    protected static void destroy() {
    }

    @Implementation
    protected static byte[] deviceIdGet() {
        return deviceId.clone();
    }

    @Resetter
    public static void reset() {
        deviceId = null;
    }
}
