/*
 * Implements FingerprintApi with KeyManager keys, one signing key per caller and scene, named by
 * getKeyAlias. A call is accepted only for a scene listed in the array set by initialize or setup.
 * bind wraps the subject as Base64 JSON and queues a BindingTask, which creates the application
 * key and the scene key and signs the data. authenticate first checks that the scene key exists,
 * then queues an AuthenticateTask that signs with it. Both tasks run one at a time on a
 * single-thread executor and call the callback from that thread, not from the main thread.
 */
package app.auth.seamless;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateParameters;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.PasswordChangeResult;

import app.auth.common.log.Logger;
import app.auth.keymaster.KeyManager;
import app.authresult.StringUtils2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LegacySeamlessAuthenticator implements FingerprintApi {
    public String callerId;
    public int[] scenes;
    public ExecutorService executor;

    /**
     * Must run before bind, authenticate, cancel or release. It creates the executor that
     * getExecutor hands out and resetExecutor replaces; before it, getExecutor returns null and
     * resetExecutor throws NullPointerException. KeyManager.init reports readiness through the
     * callback.
     */
    @Override
    public void initialize(String callerId, int[] scenes, IAuthenticatorCallback<Boolean> callback) {
        this.callerId = callerId;
        this.scenes = scenes;
        this.executor = Executors.newSingleThreadExecutor();
        KeyManager.init(callback);
    }

    @Override
    public void setup(String subjectId, int[] scenes, @NonNull final IAuthenticatorCallback<Boolean> callback) {
        // Replaces the caller id with subjectId, so aliases built afterwards use it; no key work
        // is done and the callback always gets true.
        this.callerId = subjectId;
        this.scenes = scenes;
        callback.onResult(true);
    }

    @Override
    public boolean isBound(Integer scene) {
        if (isSceneInvalid(scene)) {
            return false;
        }
        boolean isKeyExist = false;
        String keyName = getKeyAlias(callerId, scene);
        // Before KeyManager is initialized the key store is not queried and the scene reads as
        // unbound.
        if (KeyManager.isInitialized()) {
            isKeyExist = KeyManager.KeyOperations.containsKey(keyName);
        }
        return isKeyExist;
    }

    @Override
    public boolean isKeyValid(Integer scene) {
        if (isSceneInvalid(scene)) {
            return false;
        }
        String keyName = getKeyAlias(callerId, scene);
        boolean isKeyValid  = false;
        if (KeyManager.isInitialized()) {
            isKeyValid = KeyManager.KeyOperations.isKeyValid(keyName, false);
        }
        return isKeyValid;
    }

    @Override
    public boolean removeBinding(Integer scene) {
        // Short-circuits: an unlisted scene or an uninitialized KeyManager yields false without
        // calling removeKey.
        return !isSceneInvalid(scene) && KeyManager.isInitialized()
                && KeyManager.KeyOperations.removeKey(getKeyAlias(callerId, scene));
    }

    @Override
    public void bind(String subjectId, String data, Integer scene, IAuthenticatorCallback<BindingResult> callback, UAuthApi.IAuthenticatorStateCallback mFitStateCallback) {

        if (isSceneInvalid(scene)) {
            Logger.e("LegacySecureSeamlessAuthenticator", "scene is not valid");
            StringUtils2.notifyResult(105, "scene is not valid", callback);
            return;
        }

        BindingParameters.Subject subject;
        subject = new BindingParameters.Subject(
                subjectId, data, scene, UAuthApi.AuthenticatorType.SEAMLESS);
        // The subject goes through Gson, UTF-8 and Base64. Below API 19 the charset is looked up
        // by name, because StandardCharsets only arrived in that API level. Base64.DEFAULT wraps
        // lines, so the newlines become part of the signed text.
        String json = Build.VERSION.SDK_INT < 19 ? Base64.encodeToString(
                JsonUtils.gson.toJson(subject, BindingParameters.Subject.class).getBytes(
                        Charset.forName("UTF-8")), Base64.DEFAULT)
                : Base64.encodeToString(JsonUtils.gson.toJson(
                subject, BindingParameters.Subject.class).getBytes(
                StandardCharsets.UTF_8), Base64.DEFAULT);
        if (json == null) {
            Logger.e("LegacySecureSeamlessAuthenticator", "build binding Subject failed");
            StringUtils2.notifyResult(-65531,
                    "Failed to convert binding subject into json", callback);
        }
        // The Base64 string is the data the task signs; raw=false is passed through to setRaw and
        // KeyManager.sign.
        new BindingTask(
                scene,
                this.callerId,
                json,
                false,
                callback).executeOnExecutor(getExecutor());
    }

    @Override
    public void bind(String subjectId, byte[] rawData, Integer scene, IAuthenticatorCallback<BindingResult> callback, UAuthApi.IAuthenticatorStateCallback mFitStateCallback) {
        if (isSceneInvalid(scene)) {
            Logger.e("LegacySecureSeamlessAuthenticator", "scene is not valid");
            StringUtils2.notifyResult(105, "scene is not valid", callback);
            return;
        }

        BindingParameters.Subject subject;
        // rawData is Base64-encoded first (flag 0 is Base64.DEFAULT) to fit the subject's string
        // field, and the task is then flagged raw.
        subject = new BindingParameters.Subject(
                subjectId, Base64.encodeToString(rawData, 0), scene,
                UAuthApi.AuthenticatorType.SEAMLESS);
        String json = Build.VERSION.SDK_INT < 19 ? Base64.encodeToString(
                JsonUtils.gson.toJson(
                        subject, BindingParameters.Subject.class).getBytes(
                        Charset.forName("UTF-8")), Base64.DEFAULT) : Base64.encodeToString(
                JsonUtils.gson.toJson(subject, BindingParameters.Subject.class).getBytes(
                        StandardCharsets.UTF_8), Base64.DEFAULT);
        if (json == null) {
            Logger.e("LegacySecureSeamlessAuthenticator", "build binding Subject failed");
            StringUtils2.notifyResult(-65531,
                    "Failed to convert binding subject into json", callback);
        }
        new BindingTask(
                scene,
                this.callerId,
                json,
                true,
                callback).executeOnExecutor(getExecutor());
    }

    @Override
    public void changePassword(Integer oldScene,
                               IAuthenticatorCallback<PasswordChangeResult> callback,
                               UAuthApi.IAuthenticatorStateCallback mFitStateCallback) {
        // Answers at once on the calling thread; no task is queued.
        callback.onResult(new PasswordChangeResult(false)); //not support
    }

    @Override
    public void authenticate(String data, Integer scene, IAuthenticatorCallback<AuthenticateResult> callback, UAuthApi.IAuthenticatorStateCallback mFitStateCallback) {

        if (isSceneInvalid(scene)) {
            Logger.e("LegacySecureSeamlessAuthenticator", "scene is not valid");
            callback.onResult(new AuthenticateResult(105, "scene is not valid"));
            return;
        }

        // An unbound scene is answered with 102 before any task is queued; an uninitialized
        // KeyManager also lands here, because isBound then returns false.
        if (!isBound(scene)) {
            Logger.e("LegacySecureSeamlessAuthenticator", "scene is not valid");
            callback.onResult(new AuthenticateResult(102, "Haven't bound yet"));
            return;
        }

        final AuthenticateParameters.Subject subject;
        subject = new AuthenticateParameters.Subject(
                data, scene);
        // Encoded the same way as in bind; the task signs this Base64 string, not the original
        // data.
        final String json = Build.VERSION.SDK_INT < 19 ? Base64.encodeToString(
                JsonUtils.gson.toJson(subject, AuthenticateParameters.Subject.class).getBytes(
                        Charset.forName("UTF-8")), Base64.DEFAULT)
                : Base64.encodeToString(JsonUtils.gson.toJson(
                subject, AuthenticateParameters.Subject.class).getBytes(
                StandardCharsets.UTF_8), Base64.DEFAULT);

        new AuthenticateTask(scene, this.callerId, json, callback).executeOnExecutor(getExecutor());
    }

    @Override
    public void cancel() {
        // Does not stop a task already submitted: shutdown lets queued work finish, and only later
        // calls use the new executor.
        resetExecutor();
    }

    @Override
    public void release() {
        resetExecutor();
    }

    /**
     * Linear search of scenes; a null list, before initialize or setup, rejects every scene. The
     * Integer scene passed by callers is unboxed here, so a null scene throws
     * NullPointerException.
     */
    public final boolean isSceneInvalid(int scene) {
        if (scenes == null) {
            return true;
        }

        for (int i : scenes) {
            if (i == scene) {
                return false;
            }
        }

        return true;
    }

    /**
     * With uid 10123, callId "abc" and scene 2 the alias is UAUTH_10123_abc_SEAMLESS_AUTH_2; a
     * null callId drops the caller part, giving UAUTH_10123_SEAMLESS_AUTH_2. The uid keeps aliases
     * of different apps apart.
     */
    public static String getKeyAlias(String callId,
                                     int scene) {
        StringBuilder builder = new StringBuilder();

        if (callId == null) {
            builder.append("UAUTH_").append(Process.myUid());
        } else {
            builder.append("UAUTH_").append(Process.myUid())
                    .append("_").append(callId);
        }

        builder.append("_").append("SEAMLESS_AUTH")
                .append("_").append(scene);

        return builder.toString();
    }

    /**
     * Static, so it holds no reference to the authenticator. It copies the caller id at
     * construction, so a later setup does not change which alias it signs with.
     */
    private static class BindingTask extends AsyncTask<Void, Void, Void> {

        public Integer scene;
        public String callerId;
        public String data;
        public IAuthenticatorCallback<BindingResult> callback;
        public boolean raw;

        public BindingTask(Integer scene, String callerId, String data,
                           boolean raw, IAuthenticatorCallback<BindingResult> callback) {

            this.scene = scene;
            this.callerId = callerId;
            this.data = data;
            this.callback = callback;
            this.raw = raw;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Results are delivered from doInBackground, so nothing is left for the main thread to do.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public Void doInBackground(Void... voids) {
            BindingParameters parameters = new BindingParameters();

            // Without an initialized KeyManager no keys are generated and the application key
            // stays null, but the public key lookup and signing below are still attempted.
            if (KeyManager.isInitialized()) {
                KeyManager.KeyOperations.generateApplicationKey();
            }
            parameters.setApplicationKey(!KeyManager.isInitialized() ? null : KeyManager.KeyOperations.getApplicationKey());

            parameters.setRaw(this.raw);

            String signingKeyName = getKeyAlias(this.callerId, scene);

            if (KeyManager.isInitialized()) {
                // Creates the scene key under the same alias that isBound, isKeyValid and
                // removeBinding look up.
                KeyManager.KeyOperations.generateKey(signingKeyName);
            }

            parameters.setBusinessKey(KeyManager.getPubKeyModel(getKeyAlias(this.callerId, scene)));

            // The data is Base64 text, so getBytes yields the same ASCII bytes whatever the
            // default charset. A null result is reported as -65536, with no parameters.
            ISignatureResult signatureResult = KeyManager.sign(getKeyAlias(this.callerId, scene), raw, data.getBytes());

            if (signatureResult == null) {
                callback.onResult(new BindingResult(-65536));
                return null;
            } else {
                parameters.setSignatureResult(signatureResult);
            }

            callback.onResult(new BindingResult(parameters));

            return null;
        }
    }

    private static class AuthenticateTask extends AsyncTask<Void, Void, Void> {
        public Integer scene;
        public String callerId;
        public String data;
        public IAuthenticatorCallback<AuthenticateResult> callback;

        public AuthenticateTask(Integer scene, String callerId, String data, IAuthenticatorCallback<AuthenticateResult> callback) {
            this.scene = scene;
            this.callerId = callerId;
            this.data = data;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        public Void doInBackground(Void... voids) {
            AuthenticateParameters parameters = new AuthenticateParameters();

            // Signs with raw=false over the Base64 JSON bytes; setData below stores the same
            // string, so the result carries exactly what was signed.
            ISignatureResult signatureResult = KeyManager.sign(getKeyAlias(this.callerId, scene), false, data.getBytes());

            if (signatureResult == null) {
                Logger.e("LegacySecureSeamlessAuthenticator", "signWithAuthKey failed");
                callback.onResult(new AuthenticateResult(-65536));
                return null;
            }

            parameters.setData(data);

            parameters.setSignature(signatureResult.getSignature());
            parameters.setSigningKeyName(getKeyAlias(this.callerId, scene));
            // The public key model is fetched again by alias rather than taken from
            // signatureResult.
            parameters.setAttestablePubKeyModel(KeyManager.getPubKeyModel(getKeyAlias(this.callerId, scene)));

            AuthenticateResult result = new AuthenticateResult(parameters);
            callback.onResult(result);
            return null;
        }
    }

    /**
     * Locks on this authenticator, as resetExecutor does.
     */
    public final ExecutorService getExecutor() {
        synchronized (this) {
            return executor;
        }
    }

    /**
     * Holding the lock keeps getExecutor from handing out the old executor between shutdown and
     * replacement; a task submitted to a shut-down executor would be rejected.
     */
    public final void resetExecutor() {
        synchronized (this) {
            executor.shutdown();
            executor = Executors.newSingleThreadExecutor();
        }
    }
}
