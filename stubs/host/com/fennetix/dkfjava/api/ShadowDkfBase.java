package com.fennetix.dkfjava.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library dkf_java behind DkfBase (the phone's digital-key store), as a
 * Robolectric shadow: the library is not loaded, and each native call used so far is done here:
 * the store is opened and has a device id of its own, and the BLE pairing answer is computed.
 * Add a further native call as one more @Implementation method with DkfBase's signature.
 */
@Implements(value = DkfBase.class, isInAndroidSdk = false)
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

    /**
     * The answer to a car's pairing random: the first four bytes, little-endian, of
     * HMAC-SHA256 keyed with the vehicle id over the random (little-endian).
     */
    @Implementation
    protected static int bleAuthDataGen(int random, byte[] vid) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(vid, "HmacSHA256"));
            byte[] digest = mac.doFinal(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(random).array());
            return ByteBuffer.wrap(digest).order(ByteOrder.LITTLE_ENDIAN).getInt();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Resetter
    public static void reset() {
        deviceId = null;
    }
}
