/*
 * Manages RSA signing keys held in the Android keystore, together with an app-wide key held by the
 * fennetix CryptoKeyManager under the KeyContext alias. The app key must exist before an auth key
 * can be created. Signing runs in three steps: getSignatureResult initializes a Signature and
 * wraps it, the caller feeds data and runs user authentication through the wrapper, and
 * finishSignature unpacks the wrapper's output into a SignatureResult. That result carries the
 * data, the Base64 signature and an attestation of the auth key's public key made with the app
 * key. Failures are reported as AuthResult codes or as null results rather than thrown.
 */
package app.keymaster.legacy;

import app.authresult.StringUtils2;
import app.ble.util.HexCodec;
import app.telteno.AppUtils2;
import app.keymaster.compat.AsyncTasks;
import app.auth.common.log.Logger;
import app.keymaster.legacy.biometric.CryptoOperation;
import app.keymaster.legacy.core.AuthResult;
import app.keymaster.legacy.model.KeyContext;
import app.keymaster.legacy.core.KeyErrorHandler;
import app.keymaster.legacy.core.Signer;

import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.fennetix.common.Core;
import com.fennetix.crypto.CryptoException;
import com.fennetix.crypto.CryptoKeyExportationParam;
import com.fennetix.crypto.CryptoKeyManager;
import com.fennetix.crypto.CryptoKeyOperation;
import com.fennetix.crypto.params.KeyType;
import com.fennetix.crypto.params.OperationPurpose;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.CryptoPubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.KeymasterLegacyPubKeyModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

/**
 * Every keystore step first loads the "AndroidKeyStore" instance with load(null), because that
 * provider needs no stream or password but must be loaded before entries can be read. The class
 * keeps no state of its own between calls.
 */
public class KeymasterLegacyImpl implements AuthKeyManager
{

    public KeymasterLegacyImpl()
    {
    }

    @Override
    public AuthResult createAuthKey(String authKeyName)
    {
        // Result codes used by this method: 1 means no name, 2 means an unsupported platform, 3
        // means the app key is missing, 0 means success and 5 means generation failed.
        if(AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.", new Object[0]);
            return new AuthResult(1, "no authKeyName");
        }
        if(!isTeltenoSupported()) {
            Logger.e("KeymasterLegacyImpl", "not support telteno", new Object[0]);
            return new AuthResult(2);
        }
        // The app key must exist before an auth key is made, because finishSignature and
        // getAuthKeyModel later attest this key's public key with the app key.
        if(!hasAppGlobalKey()) {
            return new AuthResult(3, "app secure key not exist");
        }
        try
        {
            if(!hasAppGlobalKey())
            {
                return new AuthResult(3, "app secure key not exist");
            } else
            {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                try
                {
                    // Builds a 2048-bit RSA key with public exponent F4 (65537) that can only
                    // sign, using SHA-256 with PKCS1 padding. Because user authentication is
                    // required and no validity duration is set, each signing operation must be
                    // authenticated, which is why SignatureWrapper routes its Signature through
                    // CryptoOperation.
                    android.security.keystore.KeyGenParameterSpec spec = new android.security.keystore.KeyGenParameterSpec.Builder(authKeyName, KeyProperties.PURPOSE_SIGN).setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4)).
                    setDigests(new String[] {
                        "SHA-256"
                    }).setUserAuthenticationRequired(true).setSignaturePaddings("PKCS1").build();
                    kpg.initialize(spec);
                    final long nanoStart = System.nanoTime();
                    // The returned pair is not needed: the keystore stores the key under
                    // authKeyName, and later calls look it up by that alias.
                    kpg.generateKeyPair();
                    Logger.i("KeymasterLegacyImpl", "generate successfully, cost: %d ms", new Object[] {
                        AppUtils2.elapsedMillis(nanoStart)
                    }
                    );
                    return new AuthResult(0);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Logger.e("KeymasterLegacyImpl", "cause exception. maybe reflection exception: "+e.toString(), new Object[0]);
                    return new AuthResult(5, e.toString());
                }
            }
        }
        catch(Exception e)
        {
            Logger.e("KeymasterLegacyImpl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("generate auth key failed: ")), new Object[0]);
            return new AuthResult(5, e.toString());
        }
    }

    @Override
    public AuthResult generateAppKey()
    {
        // result stays null if the hex handle is null, so callers can receive null instead of an
        // AuthResult.
        AuthResult result = null;
        CryptoKeyManager keyManager = null;
        try
        {
            keyManager = new CryptoKeyManager(Core.serviceProviderId);
            // The key handle is derived from the KeyContext alias bytes. getPublicKeyModel derives
            // it the same way, so the exported key matches the one generated here.
            String keyHandle = HexCodec.toHex(KeyContext.getInstance().keyAlias.getBytes());
            if(keyHandle != null) {
                // The returned int is wrapped unchanged as the AuthResult code. A CryptoException
                // is converted to its error code instead of being thrown.
                int res = keyManager.generateKey(KeyType.RSA_PRIVATE, 2048, OperationPurpose.KEY_PURPOSE_SIGN,
                                                keyHandle, null, KeyContext.getInstance().keyAlias, null, null);
                result = new AuthResult(res);
            }
        }
        catch(CryptoException e)
        {
            result = new AuthResult(e.getErrorCode().value, e.getMessage());

        }
        finally{
            // The manager is disposed in every case, including when construction itself threw and
            // keyManager is still null.
            if (keyManager != null) {
                keyManager.dispose();
            }
        }
        return result;
    }

    public AuthResult deleteAppKey()
    {
        AuthResult result = null;
        CryptoKeyManager keyManager = null;
        try{
            keyManager = new CryptoKeyManager(Core.serviceProviderId);
            //deleteKey
            int res = keyManager.deleteKey(KeyContext.getInstance().keyAlias);
            result = new AuthResult(res);
        } catch(CryptoException e){
            result = new AuthResult(e.getErrorCode().value, e.getMessage());
        } finally {
            if (keyManager != null) {
                keyManager.dispose();
            }
        }
        return result;
    }

    @Override
    public Signer getSignatureResult(String authKeyName)
    {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.");
            return null;
        }

        if (!isTeltenoSupported()) {
            Logger.e("KeymasterLegacyImpl", "not support teltenoAndroidKeyStore");
            return null;
        }

        try {
            // getSignatureInstance returns null either when no entry exists or when the name is
            // empty. Both cases give a null Signer here.
            Signature signature = getSignatureInstance(authKeyName);
            if (signature == null) {
                Logger.e("KeymasterLegacyImpl", "failed to get authkey");
                return null;
            }
            return new SignatureWrapper(signature, authKeyName);
        } catch (UnrecoverableEntryException | InvalidKeyException e) {
            Logger.e("KeymasterLegacyImpl", "key invalid. Advice remove the key");
            return null;
        } catch (Exception e) {
            Logger.e("KeymasterLegacyImpl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("exception when getSignatureResult: ")));
            Logger.printErrStackTrace("KeymasterLegacyImpl", e, "exception when getSignatureResult");
            return null;
        } catch (OutOfMemoryError e) {
            Logger.printErrStackTrace("KeymasterLegacyImpl", e, "out of memory when getAuthInitAndSign!! maybe no attk inside");
            KeyErrorHandler.MemoryRecovery.recover();
            return null;
        }
    }

    @Override
    public AttestablePubKeyModel getPublicKeyModel()
    {
        CryptoKeyManager keyManager = null;
        try{
            keyManager = new CryptoKeyManager(Core.serviceProviderId);
            String keyHandle = HexCodec.toHex(KeyContext.getInstance().keyAlias.getBytes());
            if (keyHandle != null) {
                // Exports the RSA public half of the app key. A null export, a null handle or any
                // caught exception all give null.
                CryptoKeyExportationParam param = keyManager.exportKey(KeyType.RSA_PUBLIC, keyHandle, KeyContext.getInstance().keyAlias, null);
                if (param != null) {
                    return new CryptoPubKeyModel(KeyContext.getInstance().keyAlias, AttestablePubKeyModel.KeyType.CRYPTO_ASK, param.getAuthKeyId(), param.getKeyData());
                }
            }
        } catch(CryptoException e){
            return null;
        } catch(InvalidKeyException e){
            return null;
        } finally {
            if (keyManager != null) {
                keyManager.dispose();
            }
        }
        return null;
    }

    @Override
    public AttestablePubKeyModel getAuthKeyModel(String authKeyName)
    {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.");
            return null;
        }
        if (!isTeltenoSupported()) {
            Logger.e("KeymasterLegacyImpl", "not support telteno AndroidKeyStore");
            return null;
        }
        CryptoKeyOperation keyOp = null;
        AttestablePubKeyModel pubKeyModel = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Only the first certificate of the chain is used. Its public key is the auth key's
            // public key.
            Certificate[] certs = keyStore.getCertificateChain(authKeyName);
            if (certs == null || certs.length ==
                    0) {
                Logger.e("KeymasterLegacyImpl", "certs is null or nil. abort");
                return null;
            }
            Certificate cert = certs[0];
            // getEncoded gives the standard encoded public key, which the app key then attests.
            byte[] publicKey = cert.getPublicKey().getEncoded();
            keyOp = new CryptoKeyOperation(Core.serviceProviderId);
            byte[] des = keyOp.attest(KeyContext.getInstance().keyAlias, null, publicKey);
            if (AppUtils2.isNullOrEmpty(des)) {
                Logger.e("KeymasterLegacyImpl", "auth key data is null or nil. abort");
                return null;
            }
            // The attestation bytes are Base64 encoded with flag 0 (DEFAULT), which pads the
            // output and wraps lines. pubKeyModel stays null if any caught exception occurs, so
            // null is returned.
            pubKeyModel = new KeymasterLegacyPubKeyModel(authKeyName, AttestablePubKeyModel.KeyType.KM, KeyContext.getInstance().keyAlias,
                    Base64.encodeToString(des, 0), (short) 0);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | InvalidKeyException | CryptoException e) {
            Logger.e("KeymasterLegacyImpl", "get auth key failed with " + e.getMessage());
            Logger.printErrStackTrace("KeymasterLegacyImpl", e, "error in get auth key model");
        } finally {
            if (keyOp != null) {
                keyOp.dispose();
            }
        }
        return pubKeyModel;
    }

    /**
     * check if an auth key has been created before.
     *
     * @param authKeyName name of the auth key
     * @return true if auth key has been created before, otherwise false
     */
    @Override
    public boolean hasAuthKey(String authKeyName)
    {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "authkey name not correct");
            return false;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Presence is judged only by a certificate existing under the alias. Any exception
            // while loading the keystore is reported as false.
            if (keyStore.getCertificate(authKeyName) != null) {
                return true;
            }
        } catch (Exception e) {
            Logger.e("KeymasterLegacyImpl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("hasAppGlobalSecureKey exception: ")));
        }
        return false;
    }

    public final Signature getSignatureInstance(String authKeyName)
            throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, CertificateException {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.");
            return null;
        }
        // The SHA256withRSA algorithm must match the digest and padding given to the key spec in
        // createAuthKey, or initSign would reject the key.
        Signature signature = Signature.getInstance("SHA256withRSA");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        //Entry: keypair in keystore
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(authKeyName, null);
        if (entry != null) {
            //init the signature for signing
            signature.initSign(entry.getPrivateKey());
            return signature;
        }
        Logger.e("KeymasterLegacyImpl", "entry not exists");
        return null;
    }

    /**
     * Check if the specified auth key is valid
     *
     * @param authKeyName          the key alias
     * @param autoDelIfNotValid boolean, if the auth key is removed when it is not valid
     * @return true if the key is valid
     */
    @Override
    public boolean isAuthKeyValid(String authKeyName, boolean autoDelIfNotValid)
    {
        Logger.i("KeymasterLegacyImpl", String.format("checking key valid: auth key name: %s, autoDelIfNotValid: %b ", authKeyName, autoDelIfNotValid));
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "checking key valid: authkey name not correct");
            return false;
        }
        try {
            // Validity here means the entry can be loaded and a Signature initialized with it. A
            // missing entry gives false without deleting anything.
            if (getSignatureInstance(authKeyName) == null) {
                return false;
            }
            Logger.i("KeymasterLegacyImpl", "key valid");
            return true;
        } catch (UnrecoverableEntryException | InvalidKeyException e) {
            Logger.e("KeymasterLegacyImpl", "key invalid.");
            if (autoDelIfNotValid) {
                // Passes false so that only the invalid auth key is removed and the app key is
                // kept.
                removeAuthKey(authKeyName, false);
            }
            return false;
        } catch (Exception e) {
            Logger.e("KeymasterLegacyImpl", "occurs other exceptions: %s", e.toString());
            Logger.printErrStackTrace("KeymasterLegacyImpl", e, "occurs other exceptions");
            return false;
        } catch (OutOfMemoryError e) {
            Logger.printErrStackTrace("KeymasterLegacyImpl", e, "out of memory when isAuthKeyValid!! maybe no attk inside");
            KeyErrorHandler.MemoryRecovery.recover();
            return false;
        }

    }

    @Override
    public AuthResult removeAuthKey(String authKeyName, boolean autoDeleteAsk)
    {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
          Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.");
          return new AuthResult(1, "no authKeyName");
        }
        Logger.i("KeymasterLegacyImpl", "start remove key: " + authKeyName);
        if (!isTeltenoSupported()) {
            Logger.e("KeymasterLegacyImpl", "not support telteno");
            return new AuthResult(2);
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // The removal result stays 0 whether or not the app key is deleted afterwards, because
            // the result of deleteAppKey is ignored.
            keyStore.deleteEntry(authKeyName);

            // When autoDeleteAsk is true, the app key is also removed, but only if it currently
            // exists.
            if (autoDeleteAsk) {
                Logger.i("KeymasterLegacyImpl", "auto delete ask");
                if (hasAppGlobalKey()) {
                    deleteAppKey();
                }
            }
            return new AuthResult(0);
        } catch (Exception e) {
            Logger.e("KeymasterLegacyImpl", StringUtils2.appendException(e, StringUtils2.newStringBuilder("removeAuthKey ")));
            return new AuthResult(6, e.toString());
        }
    }

    public boolean hasAppGlobalKey()
    {
        boolean result = false;
        CryptoKeyManager keyManager = null;
        try{
            keyManager = new CryptoKeyManager(Core.serviceProviderId);
            // A CryptoException leaves result false, so errors are reported as a missing key.
            result = keyManager.haskey(KeyContext.getInstance().keyAlias);
        } catch (CryptoException e) {
            // reported as no key
        } finally {
            if (keyManager != null) {
                keyManager.dispose();
            }
        }
        return result;
    }

    @Override
    public ISignatureResult finishSignature(Signer signer)
    {
        KeymasterLegacyPubKeyModel pubKeyModel = null;
        CryptoKeyOperation keyOp = null;

        byte[] originBytes;
        try {
            // signer.buildSignedData calls Signature.sign, so this is the point at which the
            // authenticated signing actually happens.
            originBytes = signer.buildSignedData();
        } catch (SignatureException e) {
            Logger.e("KeymasterLegacyImpl", StringUtils2.newStringBuilder("finalSignature failed with ").append(e.getMessage()).toString());
            return null;
        }

        if (AppUtils2.isNullOrEmpty(originBytes)) {
            Logger.e("KeymasterLegacyImpl", "origin is null or nil. abort");
            return null;
        }

        // The length prefix must be read before anything else. A shorter array cannot hold even
        // that prefix.
        if (originBytes.length < PREFIX_LENGTH) {
            Logger.e("KeymasterLegacyImpl", "length too short for prefix");
            return null;
        }

        final byte[] lenBytes = new byte[4];
        System.arraycopy(originBytes, 0, lenBytes, 0, 4);
        // Reads the length that buildSignedData wrote with writeIntLe, so both sides must use the
        // same byte order.
        final int lenData = AppUtils2.bytesToIntLe(lenBytes);

        // Example: 270 bytes with lenData 10 pass here, since 4 + 10 is at most 270. They also
        // pass if lenData were 300, would fail here.
        if (originBytes.length < PREFIX_LENGTH + lenData) {
            Logger.e("KeymasterLegacyImpl", "length too short for data");
            return null;
        }

        final byte[] originData = new byte[lenData];
        System.arraycopy(originBytes, PREFIX_LENGTH, originData, 0, lenData);

        KeymasterLegacyImpl.SignatureResult res = new KeymasterLegacyImpl.SignatureResult(signer.getKeyName());
        // The signed payload is returned as text, so it is expected to be string data.
        res.data = new String(originData);

        String authKeyName = signer.getKeyName();
        // Failures in this attestation block are only logged. The result is still returned with
        // pubKeyModel left null.
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("KeymasterLegacyImpl", "auth key name is null or nil. abort.");
        } else if (!isTeltenoSupported()) {
            Logger.e("KeymasterLegacyImpl", "not support telteno AndroidKeyStore");
        } else {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Certificate[] certs = keyStore.getCertificateChain(authKeyName);
                if (certs == null || certs.length == 0) {
                    Logger.e("KeymasterLegacyImpl", "certs is null or nil. abort");
                } else {
                    Certificate cert = certs[0];
                    byte[] publicKey = cert.getPublicKey().getEncoded();
                    keyOp = new CryptoKeyOperation(Core.serviceProviderId);
                    byte[] des = keyOp.attest(KeyContext.getInstance().keyAlias, null, publicKey);
                    if (AppUtils2.isNullOrEmpty(des)) {
                        Logger.e("KeymasterLegacyImpl", "auth key data is null or nil. abort");
                    } else {
                        pubKeyModel = new KeymasterLegacyPubKeyModel(authKeyName, AttestablePubKeyModel.KeyType.KM, KeyContext.getInstance().keyAlias,
                                Base64.encodeToString(des, 0), (short) 0);
                    }
                }
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException | InvalidKeyException | CryptoException e) {
                Logger.e("KeymasterLegacyImpl", "get auth key failed with " + e.getMessage());
                Logger.printErrStackTrace("KeymasterLegacyImpl", e, "error in get auth key model");
            } finally {
                if (keyOp != null) {
                    keyOp.dispose();
                }
            }
        }
        res.pubKeyModel = pubKeyModel;
        // Whatever follows the data is taken as the signature. With 270 bytes and lenData 10, that
        // is 270 - 4 - 10 = 256 bytes. If nothing follows, signatureBase64 stays null.
        if (originBytes.length > PREFIX_LENGTH + lenData) {
            final int sigLen = originBytes.length - PREFIX_LENGTH - lenData;
            final byte[] signature = new byte[sigLen];
            System.arraycopy(originBytes, PREFIX_LENGTH + lenData, signature, 0, sigLen);
            // Flag 2 is NO_WRAP, so the signature string has no line breaks, unlike the
            // DEFAULT-encoded attestation above.
            res.signatureBase64 = Base64.encodeToString(signature, 2);
        }
        return res;
    }

    @Override
    public boolean isTeltenoSupported() {
        //protected by version
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Shared by buildSignedData and finishSignature and must match the 4-byte prefix
     * copied there.
     */
    public static int PREFIX_LENGTH = 4;

    /**
     * Pairs an initialized Signature with a copy of every byte fed to it, so the signed data can
     * be returned together with its signature.
     */
    public static class SignatureWrapper implements Signer {

        /**
         * Holds exactly the bytes passed to signature.update, in the same order. The data section
         * of the output is therefore the data that was signed.
         */
        public ByteArrayOutputStream buffer;
        public Signature signature;
        public String keyName;

        public SignatureWrapper(Signature signature, String keyName) {
            this.signature = signature;
            this.keyName = keyName;
            buffer = new ByteArrayOutputStream();
        }

        @Override
        public void updateData(byte[] data) throws SignatureException {
            try {
                // The Signature is updated before the buffer. ByteArrayOutputStream does not fail
                // in practice, but write(byte[]) declares IOException, which is rethrown as a
                // SignatureException.
                signature.update(data);
                buffer.write(data);
            } catch (IOException e) {
                throw new SignatureException("Api28SignatureWrapper failed to update signature");
            }
        }

        @Override
        public void startAuthentication(CryptoOperation cryptoOperation, CancellationSignal cancellationSignal,
                                 AsyncTasks.CancellationCallback cancellationCallback) {
            // Hands this wrapper's Signature to CryptoOperation so that authentication unlocks
            // this very instance. buildSignedData must run only after that succeeds.
            cryptoOperation.authenticate(new CryptoOperation.SignatureOperation(signature), 0, cancellationSignal,
                    cancellationCallback, null);
        }

        @Override
        public String getKeyName() {
            return keyName;
        }
        
        /**
         * Output layout: [4-byte length of the buffered data][the data][signature]. For 10 data
         * bytes and a 2048-bit RSA signature (256 bytes), the array is 4 + 10 + 256 = 270 bytes.
         * finishSignature parses exactly this layout, so both must change together.
         */
        @Override
        public byte[] buildSignedData() throws SignatureException {
            final byte[] originData = buffer.toByteArray();
            // sign() resets the Signature to its initialized state. Calling this method again
            // would sign an empty input while still returning the full buffer.
            final byte[] finalSignature = signature.sign();
            byte[] res = new byte[PREFIX_LENGTH + finalSignature.length + originData.length];
            // Writes the buffered data length into the first PREFIX_LENGTH bytes. finishSignature
            // reads it back from the same position.
            AppUtils2.writeIntLe(originData.length, res, 0);
            System.arraycopy(originData, 0, res, PREFIX_LENGTH, originData.length);
            System.arraycopy(finalSignature, 0, res, PREFIX_LENGTH + originData.length,
                    finalSignature.length);
            return res;
        }

    }

    /**
     * A plain holder that finishSignature fills field by field. Any field it cannot fill stays
     * null.
     */
    public static class SignatureResult implements ISignatureResult {

        public String data;
        public String keyName;
        public String signatureBase64;
        public KeymasterLegacyPubKeyModel pubKeyModel;
        public Keymaster3Provider.SignatureResultImpl.SigningParameters signingParams;

        public SignatureResult(String keyName) {
            this.keyName = keyName;
            // Each result starts with a freshly constructed SigningParameters. Nothing in this
            // class changes it later.
            this.signingParams = new Keymaster3Provider.SignatureResultImpl.SigningParameters();
        }
        @Override
        public String getData() {
            return data;
        }

        @Override
        public String getSignature() {
            return signatureBase64;
        }

        @Override
        public ISignatureResult.SignatureType getSignatureType() {
            // The type is always KM, matching the KM key type given to the attested public key
            // model.
            return ISignatureResult.SignatureType.KM;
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
        public ISigningParameters getSigningParameters()
        {
            return signingParams;
        }
    }
}
