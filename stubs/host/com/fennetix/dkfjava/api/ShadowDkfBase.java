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

import com.fennetix.dkfjava.utils.EnumClass;
import com.fennetix.dkfjava.utils.KppException;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library dkf_java behind DkfBase (the phone's digital-key store), as a
 * Robolectric shadow: the library is not loaded, and each native call used so far is done here.
 * The store has a device id of its own and keeps what is installed in it: the trusted KSS key,
 * DKD certificates (by the SHA-256 of their DER) and DKs. A DK package is its 16-byte DK id, the
 * 32-byte hash of the DKD it belongs to, then the key data. It answers dkIdCheck from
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

    @Resetter
    public static void reset() {
        deviceId = null;
        kss = null;
        dkds.clear();
        dks.clear();
    }

    // The secure session (SK) and the operations in it. The phone's side keeps its ephemeral
    // key and the session key here; the car's side (the stand-in car) calls answerSkBegin, seal
    // and open, so both sides follow the same rules: ECDH on P-256, the session key is
    // SHA-256(shared secret || dk id), and each message is AES-GCM with a fresh 12-byte IV in front.
    private static KeyPair skKeys;
    private static byte[] skDkId;
    private static byte[] sessionKey;

    /** The dk id of a vehicle id under a KSS key: the first 16 bytes of SHA-256(kss key || vid). */
    @Implementation
    protected static byte[] dkIdGet(byte[] kssPubKey, byte[] vid) {
        return Arrays.copyOf(sha256(kssPubKey, vid), 16);
    }

    /** SK begin: [dk id length][dk id][the phone's ephemeral public key]. */
    @Implementation
    protected static byte[] skGenBeginPack(EnumClass.DHAlgType alg, EnumClass.EcCurve curve, byte[] dkId) {
        skKeys = ecKeys();
        skDkId = dkId.clone();
        byte[] pub = skKeys.getPublic().getEncoded();
        return ByteBuffer.allocate(1 + dkId.length + pub.length).put((byte) dkId.length).put(dkId).put(pub).array();
    }

    /** The car's SK begin answer is its public key; the session key follows. Returns the car's key. */
    @Implementation
    protected static byte[] skGenBeginParse(byte[] handle, byte[] carPublicKey) {
        if (skKeys == null) {
            throw new KppException(0x8D000002, "no SK begin");
        }
        sessionKey = sha256(agree(skKeys.getPrivate(), carPublicKey), skDkId);
        return carPublicKey;
    }

    /** SK end: the vehicle id sealed with the session key. */
    @Implementation
    protected static byte[] skGenEndPack(byte[] pkg, byte[] vehicleKey, byte[] dkId, byte[] vid) {
        return seal(key(), vid);
    }

    /** The car's SK end confirmation must open with the session key. */
    @Implementation
    protected static void skGenEndParse(byte[] pkg) {
        open(key(), pkg);
    }

    @Implementation
    protected static byte[] skDestroy() {
        skKeys = null;
        sessionKey = null;
        return new byte[0];
    }

    @Implementation
    protected static byte[] reqVehicleOp(byte[] operation) {
        return seal(key(), operation);
    }

    @Implementation
    protected static byte[] rspVehicleOp(byte[] pkg) {
        return open(key(), pkg);
    }

    /** The keep-alive is command 9 in the session; the car's answer carries its status. */
    @Implementation
    protected static byte[] reqKeepHeart() {
        return seal(key(), new byte[]{9});
    }

    @Implementation
    protected static long rspHeart(byte[] pkg) {
        return open(key(), pkg)[1];
    }

    /** The car's side of SK begin: {its public key, the session key}. */
    public static byte[][] answerSkBegin(byte[] beginPack) {
        int idLength = beginPack[0];
        byte[] dkId = Arrays.copyOfRange(beginPack, 1, 1 + idLength);
        byte[] phoneKey = Arrays.copyOfRange(beginPack, 1 + idLength, beginPack.length);
        KeyPair car = ecKeys();
        return new byte[][]{car.getPublic().getEncoded(), sha256(agree(car.getPrivate(), phoneKey), dkId)};
    }

    public static byte[] seal(byte[] key, byte[] plain) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(plain);
            return ByteBuffer.allocate(12 + sealed.length).put(iv).put(sealed).array();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens a sealed message; a wrong key or a changed message fails with a KppException. */
    public static byte[] open(byte[] key, byte[] sealed) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return cipher.doFinal(sealed, 12, sealed.length - 12);
        } catch (GeneralSecurityException e) {
            throw new KppException(0x8D000003, "message does not open with the session key");
        }
    }

    private static byte[] key() {
        if (sessionKey == null) {
            throw new KppException(0x8D000001, "no secure session");
        }
        return sessionKey;
    }

    private static KeyPair ecKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] agree(PrivateKey own, byte[] peerKey) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(own);
            agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(peerKey)), true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new KppException(0x8D000004, "bad peer key");
        }
    }

    private static byte[] sha256(byte[] first, byte[] second) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(first);
            return digest.digest(second);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
