package com.fennetix.dkfjava.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import com.fennetix.dkfjava.utils.KppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library dkf_java behind DkfBase (the phone's digital-key store), as a
 * Robolectric shadow: the library is not loaded, and each native call used so far is done here.
 * The store has a device id of its own and keeps what is installed in it: the trusted KSS key,
 * DKD certificates (by the SHA-256 of their DER) and DKs. A DK package is its 16-byte DK id, the
 * 32-byte hash of the DKD it belongs to, then the key data. It answers dkIdGet/dkIdCheck from
 * those records and computes the BLE pairing answer. It does not rebuild the secure element.
 * Add a further native call as one more @Implementation method with DkfBase's signature.
 */
@Implements(value = DkfBase.class, isInAndroidSdk = false)
public class ShadowDkfBase {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
    private static byte[] deviceId;
    private static byte[] kss;
    private static final Map<String, byte[]> dkds = new HashMap<>();
    /** DK id (hex) to the hash (hex) of the DKD it belongs to. */
    private static final Map<String, String> dks = new HashMap<>();

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long init(byte[] data) {
        if (deviceId == null) {
            byte[] raw = new byte[8];
            new SecureRandom().nextBytes(raw);
            deviceId = hex(raw).getBytes();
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

    @Implementation
    protected static void kssInstall(byte[] key) {
        if (key == null || key.length == 0) {
            throw new KppException(0x8D000001, "empty KSS key");
        }
        kss = key.clone();
    }

    @Implementation
    protected static void dkdInstall(byte[] der) {
        try {
            CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
            dkds.put(hex(MessageDigest.getInstance("SHA-256").digest(der)), der.clone());
        } catch (Exception e) {
            throw new KppException(0x8D000002, "bad DKD certificate");
        }
    }

    /** The DKD record: a 13-byte header (tag 1, DER length big-endian, 8 hash bytes), then the DER. */
    @Implementation
    protected static byte[] dkdCertGet(byte[] hash) {
        byte[] der = dkds.get(hex(hash));
        if (der == null) {
            throw new KppException(0x8D000003, "no such DKD");
        }
        return ByteBuffer.allocate(13 + der.length).put((byte) 1).putInt(der.length)
                .put(hash, 0, 8).put(der).array();
    }

    @Implementation
    protected static void dkInstall(byte[] dk) {
        if (kss == null) {
            throw new KppException(0x8E000004, "no KSS installed");
        }
        if (dk == null || dk.length <= 48 || !dkds.containsKey(hex(Arrays.copyOfRange(dk, 16, 48)))) {
            throw new KppException(0x8E000005, "DK of no installed DKD");
        }
        dks.put(hex(Arrays.copyOf(dk, 16)), hex(Arrays.copyOfRange(dk, 16, 48)));
    }

    /** The 16-byte id of the DK given by its hex id text, if it belongs to the DKD of that hash. */
    @Implementation
    protected static byte[] dkIdGet(byte[] dkId, byte[] dkdHash) {
        String id = new String(dkId).toUpperCase();
        if (!hex(dkdHash).equals(dks.get(id))) {
            throw new KppException(0x8E000006, "no such DK");
        }
        return unhex(id);
    }

    /** Of the packed 16-byte ids, those the DKD of that hash does not hold yet. */
    @Implementation
    protected static byte[] dkIdCheck(byte[] dkdHash, byte[] ids) {
        if (!dkds.containsKey(hex(dkdHash))) {
            throw new KppException(0x8E000007, "no such DKD");
        }
        ByteArrayOutputStream missing = new ByteArrayOutputStream();
        for (int i = 0; i + 16 <= ids.length; i += 16) {
            if (!hex(dkdHash).equals(dks.get(hex(Arrays.copyOfRange(ids, i, i + 16))))) {
                missing.write(ids, i, 16);
            }
        }
        return missing.toByteArray();
    }

    /** Removes the DKDs listed as [count][4-byte little-endian length, hash]... and their DKs. */
    @Implementation
    protected static void deviceDataRemove(byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int n = in.get(); n > 0; n--) {
            byte[] hash = new byte[in.getInt()];
            in.get(hash);
            dkds.remove(hex(hash));
            dks.values().remove(hex(hash));
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return out.toString();
    }

    private static byte[] unhex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    @Resetter
    public static void reset() {
        deviceId = null;
        kss = null;
        dkds.clear();
        dks.clear();
    }
}
