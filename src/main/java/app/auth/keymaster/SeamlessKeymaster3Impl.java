/*
 * Manages attested RSA signing keys in the Android KeyStore. isSeamlessSupported decides whether
 * the device qualifies: it creates an EC probe key with attestation, if one does not exist yet,
 * and compares the SHA-256 of its chain's root certificate with a fixed digest. generateAuthKey,
 * removeAuthKey and getAuthPubKeyModel each run that probe first. sign gets an initialized
 * Signature from initSignature and signs either the raw message or a nonce taken from it. Each
 * KeyStore-using method loads its own AndroidKeyStore instance, so the only state shared between
 * calls is the two static byte arrays and the keys persisted in the KeyStore.
 */
package app.auth.keymaster;

import app.auth.common.log.Logger;
import app.telteno.AppUtils2;
import app.keymaster.legacy.Keymaster3Provider.SignatureResultImpl;
import app.authresult.StringUtils2;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.Keymaster3PubKeyModel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

public class SeamlessKeymaster3Impl implements AuthKeyProvider {

    private static final String TAG = "SeamlessKeymaster3Impl";
    // 密钥证明挑战值
    public static byte[] magicChallenge = "uauth-magic-challenge".getBytes(StandardCharsets.UTF_8);

    /**
     * Raw 32-byte SHA-256 digest. isSeamlessSupported Base64-encodes it with Base64.DEFAULT and
     * compares the result with the probe chain's root certificate digest. It is public, static and
     * mutable, so any change to its contents changes the outcome of every later probe.
     */
    public static byte[] judgementCertDigest = {
            (byte) 0xC1, (byte) 0x98, 0x4A, 0x3E, (byte) 0xF4, 0x5C, 0x1E, 0x2A, (byte) 0x91, (byte) 0x85, 0x51, (byte) 0xDE, 0x10, 0x60, 0x3C, (byte) 0x86, (byte) 0xF7, 0x05, 0x1B, 0x22, 0x49, (byte) 0xC4, (byte) 0x89, 0x1C, (byte) 0xAE, 0x32, 0x30, (byte) 0xEA, (byte) 0xBD, 0x0C, (byte) 0x97, (byte) 0xD5 };


    /**
     * 使用AndroidKeyStore 签名
     */
    @Override
    public ISignatureResult sign(String authKeyName, boolean isBindingParams, byte[] message) {
        // Any exception from decoding, key lookup or signing is logged and turned into null, the
        // same value returned when initSignature fails, so callers see a single failure signal.
        try {
            Signature s = initSignature(authKeyName);
            if (s == null) {
                Logger.e(TAG, "init signature failed");
                return null;
            }
            byte[] msgB = message;
            // With binding parameters, the message is Base64 text of a JSON
            // BindingParameters.Subject. Only its nonce, itself Base64, is decoded and signed,
            // while result.message below still holds the full original text.
            if (isBindingParams) {
                msgB = Base64.decode(
                        JsonUtils.gson
                                .fromJson(new String(Base64.decode(new String(message), Base64.DEFAULT)),
                                        BindingParameters.Subject.class)
                                .getNonce(),
                        Base64.DEFAULT);
            }
            s.update(msgB);
            byte[] sig = s.sign();

            // The signature is Base64-encoded with DEFAULT flags, which inserts line breaks and a
            // trailing newline. The message bytes are turned back into text with the platform
            // default charset.
            SignatureResultImpl result = new SignatureResultImpl(authKeyName);
            result.message = new String(message);
            result.signature = Base64.encodeToString(sig, Base64.DEFAULT);
            return result;
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
    }


    @Override
    public AttestablePubKeyModel getAuthPubKeyModel(String authKeyName) {
        // A null or empty name returns null before the KeyStore is touched.
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e(TAG, "auth key name is null or nil. abort.");
            return null;
        }
        // This call may generate the probe key as a side effect on its first run.
        if (this.isSeamlessSupported()) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                // An AndroidKeyStore instance must be loaded with a null parameter before any
                // alias query, otherwise the query throws.
                keyStore.load(null);

                Certificate[] certs = keyStore.getCertificateChain(authKeyName);
                // For an unknown alias, getCertificateChain returns null, and that null is passed
                // on to the model unchanged.
                return new Keymaster3PubKeyModel(authKeyName, certs, (short) 0);
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | InvalidKeyException
                    | CertificateException e) {
                Logger.e(TAG, "get auth key failed with " + e.getMessage());
                Logger.printErrStackTrace(TAG, e, "error in get auth key model");
                return null;
            }
        }

        Logger.e(TAG, "not support seamless AndroidKeyStore");
        return null;
    }


    /**
     * 生成EC判定密钥并校验其证书链的根证书摘要，以判断是否支持AndroidKeyStore密钥证明
     */
    public boolean isSeamlessSupported() {

        // Below Android O the method returns false without opening the KeyStore.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }

        final String judgementAlias = "keymaster3_judgement_key";
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // The probe key is created only when its alias is missing, so later calls reuse the
            // same persisted key and chain.
            if (keyStore.getCertificate(judgementAlias) == null) {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");

                // The challenge is empty because only the root certificate's digest is inspected,
                // not the attestation contents.
                keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(judgementAlias,
                        KeyProperties.PURPOSE_SIGN)
                        .setKeySize(224)
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .setAttestationChallenge(new byte[0])
                        .build());
                keyPairGenerator.generateKeyPair();
            }

            // 检查任意一个密钥对证书的证明部分
            Certificate[] certs = keyStore.getCertificateChain(judgementAlias);
            // Guards the root lookup below, which indexes the last element.
            if (certs.length < 1) {
                Logger.i(TAG, "CertificateChain is too short : %d", certs.length);
                return false;
            }

            // In an attestation chain the last certificate is the root and the first is the key's
            // own certificate.
            final Certificate root = certs[certs.length - 1];
            String rootCertDigest = AppUtils2.sha256Base64(root.getEncoded());
            // If the digest cannot be computed, the device is treated as unsupported.
            if (rootCertDigest == null) {
                return false;
            }

            String encodedRootCertDigest = Base64.encodeToString(judgementCertDigest, Base64.DEFAULT);
            // Both sides are plain strings, so this matches only if sha256Base64 uses the same
            // encoding and line breaks as Base64.DEFAULT.
            if (rootCertDigest.equals(encodedRootCertDigest)) {
                // succeed
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure, such as key generation being rejected on a device without attestation,
            // yields false and is logged only at info level.
            Logger.i(TAG, "generate %s failed, %s", judgementAlias, e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for an empty name or a missing entry, and throws checked exceptions otherwise.
     * sign catches both outcomes and maps them to null.
     */
    public final Signature initSignature(String authKeyName) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e(TAG, "auth key name is null or nil. abort.");
            return null;
        }

        // SHA256withRSA matches the SHA-256 digest and PKCS#1 padding that generateAuthKey sets on
        // the key.
        Signature s = Signature.getInstance("SHA256withRSA");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        Certificate[] x509Certificates = keyStore.getCertificateChain(authKeyName);
        // The leaf certificate at index 0 is read and logged at debug level before the private key
        // is looked up.
        Certificate pub = x509Certificates[0];
        Log.d(TAG, Base64.encodeToString(pub.getEncoded(), Base64.DEFAULT));

        // Null protection parameters work because the key was created without a
        // user-authentication requirement.
        KeyStore.Entry entry = keyStore.getEntry(authKeyName, null);
        if (entry == null) {
            Logger.e(TAG, "entry not exists");
            return null;
        }

        // The cast requires the alias to hold a private key entry. Any other entry type throws
        // ClassCastException, which sign's generic catch absorbs.
        PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
        s.initSign(privateKey);

        return s;
    }

    @Override
    public boolean hasAuthKey(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e(TAG, "auth key name not correct");
            return false;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A key counts as present when a certificate exists under the alias. The probe is not
            // run here.
            return keyStore.getCertificate(authKeyName) != null;
        } catch (Exception e) {
            // Exceptions are logged and then fall through to the final false.
            Logger.e(TAG, StringUtils2.appendException(e, StringUtils2.newStringBuilder("hasAppGlobalSecureKey exception: ")));
        }
        return false;
    }

    /**
     * 在AndroidKeyStore中生成带证明的RSA签名密钥
     */
    @Override
    public boolean generateAuthKey(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e(TAG, "auth key name is null or nil. abort.");
            return false;
        }

        // Both conditions must pass. The probe runs first and may create the probe key even when
        // this method then returns false.
        if (!this.isSeamlessSupported() || Build.VERSION.SDK_INT < 26) {
            Logger.e(TAG, "not support seamless");
            return false;
        }

        KeyStore keyStore;
        KeyPairGenerator keyPairGenerator;
        // Setup failures and generation failures sit in separate try blocks so each is logged with
        // its own message.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        } catch (Exception e) {
            Logger.e(TAG, StringUtils2.appendException(e, StringUtils2.newStringBuilder("generate auth key failed: ")));
            return false;
        }

        try {
            // Creates a 2048-bit RSA key with public exponent F4 (65537), SHA-256 digest and
            // PKCS#1 v1.5 padding. It needs no user authentication and is attested with
            // magicChallenge, so the chain's leaf certificate embeds that challenge.
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(authKeyName,
                    KeyProperties.PURPOSE_SIGN)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(false)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                    .setAttestationChallenge(magicChallenge)
                    .build());
            // Generation time is measured with nanoTime and logged in milliseconds.
            long t0 = System.nanoTime();
            keyPairGenerator.generateKeyPair();
            Logger.i(TAG, "generate successfully, cost: %d ms", AppUtils2.elapsedMillis(t0));
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "cause exception. maybe reflection exception: " + e.toString());
            return false;
        }
    }

    @Override
    public boolean removeAuthKey(String authKeyName, boolean autoCreate) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e(TAG, "auth key name is null or nil. abort.");
            return false;
        }

        Logger.i(TAG, "start remove key: " + authKeyName);
        // Removal is refused when the probe fails, even if the alias exists.
        if (!this.isSeamlessSupported()) {
            Logger.e(TAG, "not support seamless");
            return false;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(authKeyName);
            if (autoCreate) {
                Logger.i(TAG, "auto delete ask");
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, StringUtils2.appendException(e, StringUtils2.newStringBuilder("removeAuthKey ")));
            return false;
        }
    }

    @Override
    public boolean isSupported() {
        // Always reports true. Actual device capability is decided by isSeamlessSupported, which
        // this method does not call.
        return true;
    }

    @Override
    public AttestablePubKeyModel getAskPubKeyModel() {
        // Returns the shared Stub model without any KeyStore access.
        return Keymaster3PubKeyModel.Stub;
    }

}
