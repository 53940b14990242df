/*
 * Manages RSA signing keys in the Android keystore under caller-chosen aliases: it creates,
 * checks, validates, removes and signs with them. createAuthKey, getAuthKeyModel,
 * getSignatureResult, removeAuthKey and finishSignature first call isTeltenoSupported, which keeps
 * an EC probe key and compares the hash of its attestation root certificate with
 * EXPECTED_CERT_HASH; hasAuthKey and isAuthKeyValid skip that probe. Signing runs
 * getSignatureResult, which returns a SigningSession, then updateData and startAuthentication on
 * it, then finishSignature, which unpacks the length-prefixed bytes from buildSignedData into a
 * SignatureResultImpl. Results use AuthResult codes: 0 success, 1 missing name, 2 unsupported, 5
 * generation failure, 6 removal failure.
 */
package app.keymaster.legacy;

import app.keymaster.legacy.biometric.CryptoOperation;
import app.keymaster.legacy.core.AuthResult;
import app.keymaster.legacy.core.KeyErrorHandler;
import app.keymaster.legacy.core.Signer;

import app.authresult.StringUtils2;
import app.telteno.AppUtils2;
import app.keymaster.compat.AsyncTasks;
import app.auth.common.log.Logger;

import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.Keymaster3PubKeyModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.RSAKeyGenParameterSpec;

public class Keymaster3Provider implements AuthKeyManager {

    // Attestation challenge put into the certificates of generated auth keys
    public static byte[] MAGIC_CHALLENGE = "uauth-magic-challenge".getBytes(StandardCharsets.UTF_8);
    /**
     * Hash of the root certificate that the probe key's attestation chain must end in for
     * isTeltenoSupported to return true.
     */
    public static byte[] EXPECTED_CERT_HASH = new byte[]{-63, -104, 74, 62, -12, 92, 30, 42, -111, -123, 81, -34, 16, 96, 60, -122, -9, 5, 27, 34, 73, -60, -119, 28, -82, 50, 48, -22, -67, 12, -105, -43};

    /**
     * Size of the little-endian length that buildSignedData writes before the message and
     * finishSignature reads back, so both sides must agree on it.
     */
    public static int PREFIX_LENGTH = 4;

    @Override
    public AuthResult createAuthKey(String authKeyName) {
        AuthResult result;
        // A null or empty name yields code 1 before any keystore access.
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            result = new AuthResult(1, "no authKeyName");
            return result;
        }

        // The probe runs on every call, so each creation also loads the keystore and may generate
        // the probe key.
        if (!isTeltenoSupported()) {
            Logger.e("Keymaster3Impl", "not support telteno");
            result = new AuthResult(2);
            return result;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore has to be loaded with a null parameter before aliases can be read or
            // written.
            keyStore.load(null);
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            // RSA 2048 signing key pair carrying the attestation challenge
            try {
                // Because user authentication is required, this key can only sign after
                // startAuthentication has authorized the Signature.
                kpg.initialize(new KeyGenParameterSpec.Builder(authKeyName,
                        KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                        .setDigests(new String[]{KeyProperties.DIGEST_SHA256})
                        .setUserAuthenticationRequired(true)
                        .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                        .setAttestationChallenge(MAGIC_CHALLENGE)
                        .build());
                long startTime = System.nanoTime();
                kpg.generateKeyPair();
                Logger.i("Keymaster3Impl", "generate successfully, cost: %d ms", AppUtils2.elapsedMillis(startTime));
                result = new AuthResult(0);
            } catch (Exception e) {
                Logger.e("Keymaster3Impl", "cause exception. maybe reflection exception: " + e.toString());
                result = new AuthResult(5, e.toString());
            }
        } catch (Exception e2) {
            Logger.e("Keymaster3Impl", StringUtils2.appendException(e2, StringUtils2.newStringBuilder("generate auth key failed: ")));
            result = new AuthResult(5, e2.toString());
        }

        return result;
    }

    @Override
    public boolean hasAuthKey(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "authkey name not correct");
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A key counts as present when its alias has a certificate. The support probe is not
            // consulted, so this can return true on devices that fail it.
            if (keyStore.getCertificate(authKeyName) != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Logger.e("Keymaster3Impl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("hasAppGlobalSecureKey exception: ")));
            return false;
        }
    }

    @Override
    public AttestablePubKeyModel getAuthKeyModel(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            return null;
        }

        if (!isTeltenoSupported()) {
            Logger.e("Keymaster3Impl", "not support telteno AndroidKeyStore");
            return null;
        }


        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return new Keymaster3PubKeyModel(authKeyName, keyStore.getCertificateChain(authKeyName), (short) 0);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException |
                InvalidKeyException | CertificateException e) {
            Logger.e("Keymaster3Impl", "get auth key failed with " + e.getMessage());
            Logger.printErrStackTrace("Keymaster3Impl", e, "error in get auth key model");
            return null;
        }
    }

    @Override
    public Signer getSignatureResult(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            return null;
        }

        if (!isTeltenoSupported()) {
            Logger.e("Keymaster3Impl", "not support teltenoAndroidKeyStore");
            return null;
        }

        try {

            // Null here means the name was empty or the alias has no entry; keystore and key
            // errors are thrown to the catches below.
            Signature signature = getSignature(authKeyName);
            if (signature == null) {
                Logger.e("Keymaster3Impl", "failed to get authkey");
                return null;
            }
            return new SigningSession(authKeyName, signature);
        } catch (UnrecoverableEntryException | InvalidKeyException e) {
            Logger.e("Keymaster3Impl", "key invalid. Advice remove the key");
            return null;
        } catch (Exception e2) {
            Logger.e("Keymaster3Impl", StringUtils2.appendException(e2, StringUtils2.newStringBuilder("exception when getSignatureResult: ")));
            Logger.printErrStackTrace("Keymaster3Impl", e2, "exception when getSignatureResult");
            return null;
        } catch (OutOfMemoryError e3) {
            Logger.printErrStackTrace("Keymaster3Impl", e3, "out of memory when getAuthInitAndSign!! maybe no attk inside");
            KeyErrorHandler.MemoryRecovery.recover();
            return null;
        }
    }

    public final Signature getSignature(String authKeyName)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {

        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            return null;
        }

        // The algorithm matches the SHA-256 digest and PKCS1 padding that createAuthKey sets on
        // the key.
        Signature signature = Signature.getInstance("SHA256withRSA");

        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // getEntry returns null for an unknown alias, which is handled below.
        KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                authKeyName, null);
        if (keyEntry == null) {
            Logger.e("Keymaster3Impl", "entry not exists");
            return null;
        }
        // Initialising here makes an unusable key fail now, as InvalidKeyException, so callers can
        // treat that as an invalid key before any signing.
        signature.initSign(keyEntry.getPrivateKey());

        return signature;
    }

    @Override
    public boolean isAuthKeyValid(String authKeyName, boolean autoDelIfNotValid) {
        Logger.i("Keymaster3Impl", String.format("checking key valid: auth key name: %s, autoDelIfNotValid: %b ", authKeyName, autoDelIfNotValid));
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "checking key valid: authkey name not correct");
            return false;
        }

        try {
            // The key is valid when it can be loaded and initialised for signing; the support
            // probe is not run.
            if (getSignature(authKeyName) == null) {
                return false;
            }
            Logger.i("Keymaster3Impl", "key valid");
            return true;
        } catch (UnrecoverableEntryException | InvalidKeyException e) {
            Logger.e("Keymaster3Impl", "key invalid.");
            // removeAuthKey runs the support probe itself, so on a device that fails it nothing is
            // deleted and this still returns false.
            if (autoDelIfNotValid) {
                removeAuthKey(authKeyName, false);
            }
            return false;
        } catch (Exception e2) {
            Logger.e("Keymaster3Impl", "occurs other exceptions: %s", e2.toString());
            Logger.printErrStackTrace("Keymaster3Impl", e2, "occurs other exceptions");
            return false;
        } catch (OutOfMemoryError e3) {
            Logger.printErrStackTrace("Keymaster3Impl", e3, "out of memory when isAuthKeyValid!! maybe no attk inside");
            KeyErrorHandler.MemoryRecovery.recover();
            return false;
        }
    }

    @Override
    public AuthResult removeAuthKey(String authKeyName, boolean isAutoDelete) {
        AuthResult result;
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            result = new AuthResult(1, "no authKeyName");
            return result;
        }

        Logger.i("Keymaster3Impl", "start remove key: " + authKeyName);
        // Deletion is attempted only when the probe passes; otherwise code 2 is returned without
        // touching the keystore.
        if (isTeltenoSupported()) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry(authKeyName);
                // The flag only adds a log line and does not change what is deleted.
                if (isAutoDelete) {
                    Logger.i("Keymaster3Impl", "auto delete ask");
                }
                result = new AuthResult(0);
            } catch (Exception e) {
                Logger.e("Keymaster3Impl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("removeAuthKey ")));
                result = new AuthResult(6, e.toString());
            }
        } else {
            Logger.e("Keymaster3Impl", "not support telteno");
            result = new AuthResult(2);
        }

        return result;
    }

    @Override
    public ISignatureResult finishSignature(Signer signer) {
        Keymaster3PubKeyModel modelValue;

        byte[] res;
        try {
            // The Signature.sign call happens inside buildSignedData, so an unauthorized or broken
            // key fails here and null is returned.
            res = signer.buildSignedData();
        } catch (SignatureException e) {
            Logger.e("Keymaster3Impl", "finalSignature failed with " + e.getMessage());
            return null;
        }

        if (AppUtils2.isNullOrEmpty(res)) {
            Logger.e("Keymaster3Impl", "origin is null or nil. abort");
            return null;
        }

        // Guards the read of the 4-byte length prefix.
        if (res.length < PREFIX_LENGTH) {
            Logger.e("Keymaster3Impl", "length too short for prefix");
            return null;
        }

        byte[] lengthOfData = new byte[4];
        System.arraycopy(res, 0, lengthOfData, 0, 4);
        // Example: a 265-byte buffer whose prefix holds 5 gives offset 9, with message bytes 4 to
        // 8 and signature bytes 9 to 264.
        int offsetOfData = PREFIX_LENGTH + AppUtils2.bytesToIntLe(lengthOfData);
        if (res.length < offsetOfData) {
            Logger.e("Keymaster3Impl", "length too short for data");
            return null;
        }

        byte[] originBytes = new byte[(offsetOfData - PREFIX_LENGTH)];
        System.arraycopy(res, PREFIX_LENGTH, originBytes, 0, originBytes.length);

        SignatureResultImpl result = new SignatureResultImpl(signer.getKeyName());
        // Decoded with the platform default charset.
        result.message = new String(originBytes);
        String keyName = signer.getKeyName();
        // The model is looked up the same way as in getAuthKeyModel. A failure only leaves
        // pubKeyModel null, and the result is still returned.
        if (AppUtils2.isNullOrEmpty(keyName)) {
            Logger.e("Keymaster3Impl", "auth key name is null or nil. abort.");
            modelValue = null;
        } else if (isTeltenoSupported()) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                modelValue = new Keymaster3PubKeyModel(keyName, keyStore.getCertificateChain(keyName), (short) 0);
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException |
                    InvalidKeyException | CertificateException e2) {
                Logger.e("Keymaster3Impl", "get auth key failed with " + e2.getMessage());
                Logger.printErrStackTrace("Keymaster3Impl", e2, "error in get auth key model");
                modelValue = null;
            }
        } else {
            Logger.e("Keymaster3Impl", "not support telteno AndroidKeyStore");
            modelValue = null;
        }

        result.pubKeyModel = modelValue;

        // With no bytes after the message, signature stays null.
        if (res.length > offsetOfData) {
            byte[] rawSignature = new byte[(res.length - offsetOfData)];
            System.arraycopy(res, offsetOfData, rawSignature, 0, rawSignature.length);
            // NO_WRAP keeps the Base64 text on one line.
            result.signature = Base64.encodeToString(rawSignature, Base64.NO_WRAP);
        }
        return result;
    }

    @Override
    public boolean isTeltenoSupported() {
        boolean result;

        // Devices below Android O (API 26) report no support without touching the keystore.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            result = false;
        } else {

            // The probe key is generated only when its alias has no certificate, so later calls
            // reuse the stored one.
            String aliasName = "keymaster3_judgement_key";

            try {
                KeyPairGenerator kpg;
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (keyStore.getCertificate(aliasName) == null) {
                    kpg = KeyPairGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                    // Setting an attestation challenge makes the keystore build an attestation
                    // certificate chain, and the root check below depends on that chain.
                    kpg.initialize(new KeyGenParameterSpec.Builder(aliasName,
                            KeyProperties.PURPOSE_SIGN)
                            .setKeySize(224)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setAttestationChallenge(new byte[0])
                            .build());
                    kpg.generateKeyPair();
                }
                Certificate[] chain = keyStore.getCertificateChain(aliasName);

                // Guards the access to the last certificate.
                if (chain.length < 1) {
                    Logger.i("Keymaster3Impl", "CertificateChain is too short : %d", chain.length);
                    return false;
                }

                // The root certificate of the attestation chain must match the expected hash
                Certificate last = chain[chain.length - 1];
                byte[] encodedCert = last.getEncoded();
                String cert = AppUtils2.sha256Base64(encodedCert);

                // Compared as Base64 text, so sha256Base64 must use the same form as
                // Base64.DEFAULT, which ends with a line break.
                return cert != null && cert.equals(Base64.encodeToString(
                        EXPECTED_CERT_HASH, Base64.DEFAULT));

            } catch (Exception e) {
                // Any failure, including probe key generation, counts as unsupported. Nothing is
                // cached, so the next call repeats the work.
                Logger.i("Keymaster3Impl", "generate %s failed, %s", aliasName, e.getMessage());
                return false;
            }
        }
        // Reached only from the pre-O branch; the other branch returns directly.
        return result;
    }

    /**
     * Uses code 2, the same code the unsupported paths return.
     */
    public AuthResult notSupportedResult() {
        return new AuthResult(2);
    }

    /**
     * Returns code 2, the same as notSupportedResult.
     */
    public AuthResult unavailableResult() {
        return new AuthResult(2);
    }

    public boolean isSupported() {
        // The real capability check is isTeltenoSupported.
        return true;
    }

    @Override
    public AttestablePubKeyModel getPublicKeyModel() {
        // Returns the shared Stub model, not one tied to any alias.
        return Keymaster3PubKeyModel.Stub;
    }


    /**
     * Plain holder that finishSignature fills field by field; the getters return the fields as
     * they were set, so any of them may be null.
     */
    public static class SignatureResultImpl implements ISignatureResult {
        public Keymaster3PubKeyModel pubKeyModel;
        public String message;
        public String signature;
        public String keyName;
        public SigningParameters params;

        /**
         * Has no members; it only satisfies getSigningParameters.
         */
        public static class SigningParameters implements ISigningParameters {
        }

        public SignatureResultImpl(String keyName) {
            this.keyName = keyName;
            this.params = new SigningParameters();
        }

        @Override
        public AttestablePubKeyModel getAttestablePubKeyModel() {
            return pubKeyModel;
        }

        @Override
        public String getSigningKeyName() {
            return keyName;
        }

        @Override
        public ISigningParameters getSigningParameters() {
            return params;
        }

        @Override
        public String getData() {
            return message;
        }

        @Override
        public String getSignature() {
            return signature;
        }

        @Override
        public SignatureType getSignatureType() {
            // Fixed, since this class is only built by Keymaster3Provider.
            return SignatureType.KM3;
        }

    }

    /**
     * Feeds each data chunk both to the Signature and to a buffer, so that buildSignedData can
     * return the exact signed message together with its signature.
     */
    private static class SigningSession implements Signer {
        public Signature signature;
        public String keyName;
        public ByteArrayOutputStream buffer;

        // Layout: 4-byte message length, message, signature
        @Override
        public byte[] buildSignedData() throws SignatureException {
            // The buffer holds the same bytes that were passed to signature.update, in the same
            // order.
            byte[] message = buffer.toByteArray();
            byte[] sign = signature.sign();
            // Example: a 5-byte message and a 256-byte signature give 4 + 256 + 5 = 265 bytes.
            byte[] signedData = new byte[(PREFIX_LENGTH + sign.length + message.length)];
            AppUtils2.writeIntLe(message.length, signedData, 0);
            System.arraycopy(message, 0, signedData, PREFIX_LENGTH, message.length);
            System.arraycopy(sign, 0, signedData, PREFIX_LENGTH + message.length, sign.length);
            return signedData;
        }

        public SigningSession(String keyName, @NonNull Signature signature) {
            this.signature = signature;
            this.keyName = keyName;
            this.buffer = new ByteArrayOutputStream();
        }

        @Override
        public void startAuthentication(CryptoOperation operation, CancellationSignal cancellationSignal, AsyncTasks.CancellationCallback callback) {
            // Hands the Signature to the CryptoOperation so that user authentication can authorize
            // the key created with setUserAuthenticationRequired.
            operation.authenticate(new CryptoOperation.SignatureOperation(signature), 0, cancellationSignal, callback, null);
        }

        @Override
        public void updateData(byte[] data) throws SignatureException {
            try {
                // The Signature is updated before the buffer, so a SignatureException leaves the
                // buffer unchanged.
                signature.update(data);
                buffer.write(data);
            } catch (IOException e) {
                // OutputStream.write(byte[]) declares IOException, and it is rethrown as
                // SignatureException to fit the Signer method signature.
                throw new SignatureException("Api28SignatureWrapper failed to update signature");
            }
        }

        @Override
        public String getKeyName() {
            return keyName;
        }
    }
}
