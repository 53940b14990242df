/*
 * Wraps a remote key service that is bound on Android P and later, for key management and signing.
 * connect() binds the service, and setSupported() records whether it can be used. Each operation
 * checks the name it is given and isSupported() before it forwards the request to the service,
 * then maps the remote results and exceptions to AuthResult codes, booleans, key models or null.
 * Signing goes through the nested Signer, which buffers the message and then calls initSign
 * followed by finishSign. disconnect() unbinds the service and clears the shared state.
 */
package app.keymaster.legacy;

import app.auth.common.log.Logger;
import app.keymaster.compat.AsyncTasks;
import app.keymaster.legacy.biometric.CryptoOperation;
import app.keymaster.legacy.core.AuthResult;
import app.keymaster.legacy.model.KeyContext;
import app.keymaster.legacy.core.Signer;
import app.keymaster.core.remote.TeltenoService;
import app.telteno.AppUtils2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.tencent.soter.soterserver.SoterExportResult;
import com.tencent.soter.soterserver.SoterSessionResult;
import com.tencent.soter.soterserver.SoterSignResult;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AttestablePubKeyModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.SignatureException;

/**
 * Talks to the bound TeltenoService. Connection state lives in static fields shared by all
 * instances, so connect() and disconnect() affect every object of this type. Most operations
 * return a failure value instead of throwing when isSupported() is false.
 */
public class Api28TeltenoCore extends TeltenoCore {

    /**
     * Set to true by setSupported() whatever its argument, so a failed connect() still counts as
     * bound. Only disconnect() sets it back to false, and isBound() reads it under the class lock.
     */
    public static boolean serviceBound;

    /**
     * Counts only together with serviceBound: isSupported() returns this value just when isBound()
     * is true.
     */
    public static boolean serviceSupported;

    /**
     * Target of the remote calls made by this class and by every signer it creates; disconnect()
     * sets it to null.
     */
    public static TeltenoService service;

    /**
     * Created in connect() around the caller's callback, and needed again by disconnect() to
     * unbind.
     */
    public static ServiceConnection serviceConnection;

    /**
     * Held weakly so the binding does not keep the caller's Context alive; connect() sets it
     * before calling bindService().
     */
    public static WeakReference<Context> contextRef;

    /**
     * Collects the message through updateData() and signs it in one remote call in buildSignedData(). The buffer
     * is never reset, so a second buildSignedData() covers every byte written since construction.
     */
    private static class Api28Signature implements Signer {

        /**
         * Captured when getSigner() runs, so a later disconnect() does not change the service this
         * signer uses.
         */
        public TeltenoService service;

        public String authKeyName;

        /**
         * Accumulates updateData() input in call order; for buildSignedData() its content must be
         * Base64 text.
         */
        public ByteArrayOutputStream buffer;

        public Api28Signature(@NonNull String authKeyName, @NonNull TeltenoService service) {
            this.authKeyName = authKeyName;
            this.service = service;

            this.buffer = new ByteArrayOutputStream();
        }

        @Override
        public void startAuthentication(CryptoOperation operation, CancellationSignal cancellationSignal, AsyncTasks.CancellationCallback cancellationCallback) {
            // The buffered message is not handed over here; the remote signing happens later, in
            // buildSignedData().
            operation.authenticate(null, 0, cancellationSignal, cancellationCallback, null);
        }

        @Override
        public void updateData(byte[] bytes) throws SignatureException {
            try {
                // Appends the whole array after earlier input; an empty array leaves the message
                // unchanged.
                buffer.write(bytes);
            } catch (IOException e) {
                throw new SignatureException("Api28SignatureWrapper failed to update signature");
            }
        }

        @Override
        public byte[] buildSignedData() throws SignatureException {
            try {
                // The buffered message is Base64 text; its decoded bytes make up the signing challenge.
                String rawMessage = buffer.toString(StandardCharsets.UTF_8.name());
                String challenge = new String(Base64.decode(rawMessage, Base64.DEFAULT), StandardCharsets.UTF_8);
                // A nonzero errorCode is rethrown as RemoteException, so the caller gets the same
                // SignatureException as for a lost connection and never sees the code itself.
                SoterSessionResult sessionResult = service.initSign(0, authKeyName, challenge);
                if (sessionResult.errorCode != 0) {
                    throw new RemoteException();
                }
                // finishSign uses the session opened by initSign; a nonzero code here is put, with
                // its value, into the SignatureException message.
                SoterSignResult signResult = service.finishSign(sessionResult.session);
                if (signResult.errorCode != 0) {
                    throw new SignatureException("Failed to sign with " + signResult.errorCode);
                }
                // The returned data joins the original Base64 text, not the decoded challenge,
                // with the signature through AppUtils2.concatWithLength.
                return AppUtils2.concatWithLength(rawMessage.getBytes(), signResult.signature);
            } catch (UnsupportedEncodingException e) {
                Logger.printErrStackTrace("SoterCoreApi28Impl", e, "Invalid charsets of encoding");
                // An unknown charset yields null instead of an exception, so callers must check
                // the result for null.
                return null;
            } catch (RemoteException e) {
                Logger.printErrStackTrace("SoterCoreApi28Impl", e, "telteno service initSign failed");
                throw new SignatureException("TeltenoService Failed to connect to remote server");
            }
        }

        @Override
        public String getKeyName() {
            return authKeyName;
        }
    }

    @Override
    public AuthResult createAuthKey(String authKeyName) {
        // Checks run in order: an empty name gives code 1, no support gives code 2, and only then
        // is the service asked. Its return code is passed through unchanged, and any exception
        // becomes code 5 with the exception text.
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: auth key name is null or nil. abort.");
            return new AuthResult(1, "no authKeyName");
        }
        if (!isSupported()) {
            return new AuthResult(2);
        }
        try {
            int errCode = service.generateAuthKey(0, authKeyName);
            return new AuthResult(errCode);
        } catch (RemoteException e) {
            return new AuthResult(5, e.toString());
        } catch (Exception e) {
            return new AuthResult(5, e.toString());
        }
    }

    @Override
    public boolean hasAuthKey(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: empty authkey name");
            return false;
        }
        if (!isSupported()) {
            return false;
        }
        try {
            // Any exception is logged and reported as false, so false means either that the key is
            // absent or that the call failed.
            return service.hasAuthKey(0, authKeyName);
        } catch (Exception e) {
            Logger.e("SoterCoreApi28Impl", "hasAppGlobalSecureKey() failed with " + e.toString());
        }
        return false;
    }

    @Override
    public Signer getSigner(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: empty authkey name");
            return null;
        }
        if (!isSupported()) {
            return null;
        }
        // Each call returns a new signer with its own empty buffer; no remote call is made until
        // buildSignedData().
        return new Api28Signature(authKeyName, service);
    }

    @Override
    public AttestablePubKeyModel getAuthKeyModel(String authKeyName) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: auth key name is null or nil. abort.");
            return null;
        } else if (!isSupported()) {
            Logger.e("SoterCoreApi28Impl", "telteno: not supported");
            return null;
        }

        try {
            SoterExportResult exportResult = service.getAuthKey(0, authKeyName);
            // The key data goes to toKeyModel with false, while getAppGlobalKeyModel() passes true
            // and the alias from KeyContext.
            return toKeyModel(authKeyName, false, exportResult.keyData);
        } catch (RemoteException e) {
            Logger.e("SoterCoreApi28Impl", "getAppGlobalSecureKeyModel() failed with " + e.toString());
        } catch (Exception e) {
            Logger.printErrStackTrace("SoterCoreApi28Impl", e, "getAppGlobalSecureKeyModel() failed");
        }

        return null;
    }

    @Override
    public AttestablePubKeyModel getAppGlobalKeyModel() {
        if (!isSupported()) {
            return null;
        }
        try {
            SoterExportResult exportResult = service.getAppSecureKey(0);
            return toKeyModel(KeyContext.getInstance().keyAlias, true, exportResult.keyData);
        } catch (RemoteException e) {
            Logger.e("SoterCoreApi28Impl", "getAppGlobalSecureKeyModel() failed with " + e.toString());
        } catch (Exception e) {
            Logger.printErrStackTrace("SoterCoreApi28Impl", e, "getAppGlobalSecureKeyModel() failed");
        }
        return null;
    }

    @Override
    public boolean isSupported() {
        if (!isBound()) {
            return false;
        }
        return serviceSupported;
    }

    @Override
    public AuthResult getSupportStatus() {
        if (!isSupported()) {
            return new AuthResult(2);
        }
        try {
            // The status is the return code of generateAppSecureKey(0), so checking the status
            // also asks the service to generate the app secure key; exceptions become code 4.
            int status = service.generateAppSecureKey(0);
            return new AuthResult(status);
        } catch (RemoteException e) {
            return new AuthResult(4, e.toString());
        } catch (Exception e) {
            return new AuthResult(4, e.toString());
        }
    }

    @Override
    public boolean hasAppGlobalKey() {
        if (!isSupported()) {
            return false;
        }

        try {
            return service.hasAppSecureKey(0);
        } catch (Exception e) {
            Logger.e("SoterCoreApi28Impl", "hasAppGlobalSecureKey() failed with " + e.toString());
        }

        return false;
    }

    @Override
    public boolean isKeyValid(String authKeyName, boolean autoCheckInit) {
        // Probes the key by opening a signing session with a fixed challenge. The session is never
        // finished, and only the errorCode of initSign decides whether the key is valid.
        Logger.i("SoterCoreApi28Impl", String.format("telteno: checking key valid: auth key name: %s, autoDelIfNotValid: %b ", authKeyName, autoCheckInit));

        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: checking key valid: authkey name not correct");
            return false;
        }

        // isSupported() is not checked here; if service is null the call throws and the catch
        // returns false.
        try {
            SoterSessionResult sessionResult = service.initSign(0, authKeyName, "testchallenge");
            if (sessionResult.errorCode != 0) {
                Logger.e("SoterCoreApi28Impl", "key invalid. initSign() failed with " + sessionResult.errorCode);
                if (autoCheckInit) {
                    // With autoCheckInit, the invalid key is removed with checkResetAccepted
                    // false, which skips the app-key lookup in removeAuthKey(). The removal result
                    // is ignored and false is still returned.
                    removeAuthKey(authKeyName, false);
                }
                return false;
            }
            Logger.d("SoterCoreApi28Impl", "telteno: key valid");
            return true;
        } catch (Exception e) {
            Logger.e("SoterCoreApi28Impl", "telteno: occurs other exceptions: %s", e.toString());
            Logger.printErrStackTrace("SoterCoreApi28Impl", e, "telteno: occurs other exceptions");
            return false;
        }
    }

    @Override
    public AuthResult removeAuthKey(String authKeyName, boolean checkResetAccepted) {
        if (AppUtils2.isNullOrEmpty(authKeyName)) {
            Logger.e("SoterCoreApi28Impl", "telteno: auth key name is null or nil. abort.");
            return new AuthResult(1, "no authKeyName");
        }

        Logger.i("SoterCoreApi28Impl", "telteno: start remove key: " + authKeyName);
        if (!isSupported()) {
            Logger.e("SoterCoreApi28Impl", "telteno: not support telteno");
            return new AuthResult(2);
        }

        try {
            // Any nonzero result becomes code 6 with the value appended; exceptions thrown by this
            // call also map to code 6.
            int removeResult = service.removeAuthKey(0, authKeyName);
            if (removeResult != 0) {
                return new AuthResult(6, "Invalid remote operation return value" + removeResult);
            }

            // With checkResetAccepted false the method returns code 0 here. The steps below only
            // look up whether the app secure key exists, and their outcome never changes the final
            // code 0.
            if (!checkResetAccepted) {
                return new AuthResult(0);
            }

            Logger.i("SoterCoreApi28Impl", "telteno: auto delete ask");
            boolean hasGlobalKey = false;
            if (isSupported()) {
                try {
                    hasGlobalKey = service.hasAppSecureKey(0);
                } catch (Exception e) {
                    Logger.e("SoterCoreApi28Impl", "hasAppGlobalSecureKey() failed with " + e.toString());
                }
            }

            if (hasGlobalKey) {
                // Result is not used.
                isSupported();
            }
        } catch (Exception e) {
            Logger.e("SoterCoreApi28Impl", "telteno: removeAuthKey " + e.toString());
            return new AuthResult(6, e.toString());
        }

        return new AuthResult(0);
    }

    @Override
    public AuthResult checkReady() {
        // Code 0 when bound and supported, otherwise code 2, the same code the other AuthResult
        // methods use when support is missing.
        return isSupported() ? new AuthResult(0) : new AuthResult(2);
    }

    public static boolean isBound() {
        synchronized (Api28TeltenoCore.class) {
            // Shares the class lock with setSupported() and disconnect(), so it sees their updates
            // to serviceBound.
            return serviceBound;
        }
    }

    public static void setSupported(boolean supported) {
        synchronized (Api28TeltenoCore.class) {
            // Marks the service as bound even when supported is false, so isBound() stays true
            // after a failed connect().
            serviceBound = true;
            serviceSupported = supported;
        }
    }

    public static void connect(Context context, IAuthenticatorCallback<Boolean> callback) {
        // Below Android P no bind is tried: support is recorded as false and the callback gets
        // false at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Api28TeltenoCore.setSupported(false);
            callback.onResult(false);
            return;
        }
        Intent intent = new Intent();
        String packageName = "com.tencent.soter.soterserver";
        intent.setAction(packageName + ".ITeltenoService");
        intent.setPackage(packageName);

        // The callback is handed to AuthServiceConnection; when the bind starts, nothing is
        // reported from here.
        serviceConnection = new AuthServiceConnection(callback);
        contextRef = new WeakReference<>(context);
        boolean ok = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // A false result from bindService means the bind did not start, so the failure is recorded
        // and reported through the same callback.
        if (!ok) {
            Api28TeltenoCore.setSupported(false);
            callback.onResult(false);
        }
    }

    public static void disconnect() {
        synchronized (Api28TeltenoCore.class) {
            // Unbinds only while the context is still reachable. Unbinding clears the connection
            // state, so isSupported() then returns false until the next connect().
            if (serviceBound && contextRef != null) {
                Context con = contextRef.get();
                if (con != null && serviceConnection != null) {
                    con.unbindService(serviceConnection);
                    // All five fields are cleared inside the class lock, so isBound() and
                    // setSupported() never see a half-cleared state.
                    serviceConnection = null;
                    contextRef = null;
                    serviceBound = false;
                    serviceSupported = false;
                    service = null;
                }
            }
        }
    }

}
