/*
 * Implements FingerprintApi with a PIN in place of a finger, and setup fixes every alias through
 * the caller id and allowed scenes. bind, authenticate and changePassword first refuse bad scenes
 * or the wrong binding state, telling both callbacks. Otherwise they give the state callback a
 * PasswordContext whose submitPassword carries the flow on and whose reportResult ends it. A scene
 * counts as bound while its verifier is stored.
 */
package app.auth.remote.seamless;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Base64;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.UAuthApi.IAuthenticatorStateCallback;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateParameters;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.ISignatureResult;
import com.fennetix.uauth.model.PasswordChangeResult;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import app.auth.keymaster.KeyManager;
import app.auth.seamless.FingerprintApi;
import app.telteno.AppUtils2;

/**
 * The PIN authenticator. Each caller and scene has a key in KeyManager, made at bind, and a salted
 * SHA-256 verifier of its PIN in private preferences. The PIN is asked through the state
 * callback's password hooks; a right PIN unlocks signing with the key. Wrong PINs are counted
 * (AppUtils2's anti-brute-force counters): the fifth in a row freezes the PIN for 30 seconds (109).
 */
public class PasswordAuthenticator implements FingerprintApi {
    /**
     * Result codes, also passed to the state callback's onPasswordAuthenticationError when a
     * request is refused or a PIN rejected.
     */
    static final int NOT_BOUND = 102;
    static final int INVALID_SCENE = 105;
    static final int ALREADY_BOUND = 106;
    static final int WRONG_PASSWORD = 107;
    static final int DIFFERENT_PASSWORDS = 108;
    static final int TOO_MANY_FAILURES = 109;
    /** The user closed the PIN pad. */
    static final int CANCELLED = -65528;
    /**
     * Returned only by bind, when KeyManager has no provider.
     */
    static final int NO_KEY_STORE = -65529;
    /**
     * Used whenever KeyManager.sign returns null, which includes an uninitialised KeyManager
     * during authenticate.
     */
    static final int SIGNING_FAILED = -65536;

    /**
     * Application context, so an Activity given to the constructor is not held.
     */
    private final Context context;
    /**
     * Part of every alias; null leaves it out, and changing it makes earlier bindings look
     * unbound.
     */
    public String callerId;
    /**
     * Allowed scene ids; while null, every scene is invalid.
     */
    public int[] scenes;

    public PasswordAuthenticator(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void initialize(String userReference, int[] scenes, IAuthenticatorCallback<Boolean> callback) {
        setup(userReference, scenes, callback);
    }

    @Override
    public void setup(String userReference, int[] scenes, IAuthenticatorCallback<Boolean> callback) {
        // Only stored: nothing is checked, so the callback always gets true.
        this.callerId = userReference;
        this.scenes = scenes;
        callback.onResult(true);
    }

    @Override
    public boolean isBound(Integer scene) {
        // Bound means a verifier is stored for the alias; the key itself is not checked here.
        return !isSceneInvalid(scene) && verifiers().contains(alias(scene));
    }

    @Override
    public boolean isKeyValid(Integer scene) {
        // autoDelete is false, so a broken key is reported but not removed, and the verifier
        // stays.
        return isBound(scene) && KeyManager.isInitialized() && KeyManager.KeyOperations.isKeyValid(alias(scene), false);
    }

    @Override
    public boolean removeBinding(Integer scene) {
        if (!isBound(scene)) {
            return false;
        }
        // The verifier goes first, so the scene is unbound whatever key removal returns; its salt
        // entry stays until the next bind overwrites it.
        verifiers().edit().remove(alias(scene)).apply();
        return !KeyManager.isInitialized() || KeyManager.KeyOperations.removeKey(alias(scene));
    }

    @Override
    public void bind(final String subjectId, final String data, final Integer scene,
                     final IAuthenticatorCallback<BindingResult> callback, final IAuthenticatorStateCallback stateCallback) {
        // An unknown scene gives INVALID_SCENE before binding state is looked at, and
        // ALREADY_BOUND wins over NO_KEY_STORE.
        int refused = isSceneInvalid(scene) ? INVALID_SCENE : isBound(scene) ? ALREADY_BOUND
                : KeyManager.isInitialized() ? 0 : NO_KEY_STORE;
        if (refused != 0) {
            stateCallback.onPasswordAuthenticationError(refused, null);
            callback.onResult(new BindingResult(refused, "password binding refused"));
            return;
        }
        // Nothing is made until the pad submits; the PIN submitted here becomes the scene's PIN.
        stateCallback.onStartPasswordBinding(new IAuthenticatorStateCallback.PasswordContext() {
            @Override
            public void submitPassword(String password) {
                // Help 1011 precedes the key work and 1010 follows it, even when signing fails.
                stateCallback.onPasswordAuthenticationHelp(1011, "");
                String alias = alias(scene);
                BindingParameters parameters = new BindingParameters();
                // Both the application key and the scene key are made, and their public models go
                // into the parameters before signing.
                KeyManager.KeyOperations.generateApplicationKey();
                parameters.setApplicationKey(KeyManager.KeyOperations.getApplicationKey());
                KeyManager.KeyOperations.generateKey(alias);
                parameters.setBusinessKey(KeyManager.getPubKeyModel(alias));
                // The signed bytes are the UTF-8 of the Base64 JSON subject holding subject id,
                // data, scene and the PASSWORD type.
                ISignatureResult signature = KeyManager.sign(alias, false, subject(new BindingParameters.Subject(
                        subjectId, data, scene, UAuthApi.AuthenticatorType.PASSWORD)).getBytes(StandardCharsets.UTF_8));
                stateCallback.onPasswordAuthenticationHelp(1010, "");
                // No verifier is stored on failure, so the scene stays unbound and a retry is not
                // refused with ALREADY_BOUND.
                if (signature == null) {
                    callback.onResult(new BindingResult(SIGNING_FAILED));
                    return;
                }
                storeVerifier(alias, password);
                parameters.setSignatureResult(signature);
                callback.onResult(new BindingResult(parameters));
            }

            @Override
            public void reportResult(int errorCode) {
                int code = refusal(errorCode, stateCallback);
                callback.onResult(new BindingResult(code, "password binding not done"));
            }
        });
    }

    @Override
    public void bind(String subjectId, byte[] data, Integer scene, IAuthenticatorCallback<BindingResult> callback,
                     IAuthenticatorStateCallback stateCallback) {
        // Bytes become Base64 without line breaks, so {1, 2, 3} is bound as the text "AQID".
        bind(subjectId, Base64.encodeToString(data, Base64.NO_WRAP), scene, callback, stateCallback);
    }

    @Override
    public void authenticate(final String data, final Integer scene, final IAuthenticatorCallback<AuthenticateResult> callback,
                             final IAuthenticatorStateCallback stateCallback) {
        // The provider is not checked here: without one, sign returns null and the result is
        // SIGNING_FAILED after the PIN was accepted.
        int refused = isSceneInvalid(scene) ? INVALID_SCENE : isBound(scene) ? 0 : NOT_BOUND;
        if (refused != 0) {
            stateCallback.onPasswordAuthenticationError(refused, null);
            callback.onResult(new AuthenticateResult(refused, "password authentication refused"));
            return;
        }
        stateCallback.onStartPasswordAuthentication(new IAuthenticatorStateCallback.PasswordContext() {
            @Override
            public void submitPassword(String password) {
                // check has already told the state callback about a rejection, so only the result
                // callback is told here.
                int checked = check(scene, password, stateCallback);
                if (checked != 0) {
                    callback.onResult(new AuthenticateResult(checked, "password not accepted"));
                    return;
                }
                stateCallback.onPasswordAuthenticationHelp(1012, "");
                String alias = alias(scene);
                // The same Base64 JSON text is signed and returned as data, so the receiver can
                // recheck the signature over exactly these bytes.
                String json = subject(new AuthenticateParameters.Subject(data, scene));
                ISignatureResult signature = KeyManager.sign(alias, false, json.getBytes(StandardCharsets.UTF_8));
                stateCallback.onPasswordAuthenticationHelp(1010, "");
                if (signature == null) {
                    callback.onResult(new AuthenticateResult(SIGNING_FAILED));
                    return;
                }
                AuthenticateParameters parameters = new AuthenticateParameters();
                parameters.setData(json);
                parameters.setSignature(signature.getSignature());
                parameters.setSigningKeyName(alias);
                parameters.setAttestablePubKeyModel(KeyManager.getPubKeyModel(alias));
                callback.onResult(new AuthenticateResult(parameters));
            }

            @Override
            public void reportResult(int errorCode) {
                callback.onResult(new AuthenticateResult(refusal(errorCode, stateCallback), "password authentication not done"));
            }
        });
    }

    @Override
    public void changePassword(final Integer scene, final IAuthenticatorCallback<PasswordChangeResult> callback,
                               final IAuthenticatorStateCallback stateCallback) {
        int refused = isSceneInvalid(scene) ? INVALID_SCENE : isBound(scene) ? 0 : NOT_BOUND;
        if (refused != 0) {
            stateCallback.onPasswordAuthenticationError(refused, null);
            callback.onResult(new PasswordChangeResult(refused, "password change refused"));
            return;
        }
        // Second stage, reached only after the current PIN was accepted: the new PIN gets a fresh
        // salt and replaces the verifier, and the key is untouched.
        final IAuthenticatorStateCallback.PasswordContext newPassword = new IAuthenticatorStateCallback.PasswordContext() {
            @Override
            public void submitPassword(String password) {
                storeVerifier(alias(scene), password);
                callback.onResult(new PasswordChangeResult(true));
            }

            @Override
            public void reportResult(int errorCode) {
                callback.onResult(new PasswordChangeResult(refusal(errorCode, stateCallback), "password not changed"));
            }
        };
        // The first stage asks for the current PIN, and a wrong one ends the change with check's
        // code. Its pad result goes through the second stage, so both stages end the same way.
        stateCallback.onPreparePasswordChange(new IAuthenticatorStateCallback.PasswordContext() {
            @Override
            public void submitPassword(String password) {
                int checked = check(scene, password, stateCallback);
                if (checked != 0) {
                    callback.onResult(new PasswordChangeResult(checked, "password not accepted"));
                } else {
                    stateCallback.onFinishPasswordChange(newPassword);
                }
            }

            @Override
            public void reportResult(int errorCode) {
                newPassword.reportResult(errorCode);
            }
        });
    }

    /** Nothing runs in the background: the PIN pad itself is the pending part, and it stays up. */
    @Override
    public void cancel() {
    }

    @Override
    public void release() {
    }

    /** 0 (the pad closed) is a cancel; 1 (the two entries differed) is shown as 108. */
    private int refusal(int errorCode, IAuthenticatorStateCallback stateCallback) {
        // Every code other than 1 becomes CANCELLED, not only 0; only the mismatch is also sent to
        // the state callback.
        if (errorCode != 1) {
            return CANCELLED;
        }
        stateCallback.onPasswordAuthenticationError(DIFFERENT_PASSWORDS, null);
        return DIFFERENT_PASSWORDS;
    }

    /** 0 for the right PIN; else 107, or 109 from the fifth wrong PIN in a row until the freeze ends. */
    private int check(Integer scene, String password, IAuthenticatorStateCallback stateCallback) {
        int result = 0;
        // Inside a freeze the PIN is not even compared, so even the right PIN gets
        // TOO_MANY_FAILURES. The counters take only the context, so wrong PINs in any scene add up
        // together.
        if (!AppUtils2.isRetryAllowed(context) && !AppUtils2.isFreezeExpired(context)) {
            result = TOO_MANY_FAILURES;
        } else if (verifier(salt(alias(scene)), password).equals(verifiers().getString(alias(scene), null))) {
            AppUtils2.resetFreezeState(context);
        } else {
            // Reaching here with isRetryAllowed false means a freeze has expired, and the count
            // restarts at 1. Example: 3 stored failures with retry allowed give 4 and
            // WRONG_PASSWORD; the next wrong PIN gives 5, TOO_MANY_FAILURES and a freeze
            // timestamp.
            int failures = AppUtils2.isRetryAllowed(context) ? AppUtils2.getFailTimes(context) + 1 : 1;
            AppUtils2.setFailTimes(context, failures);
            result = failures < 5 ? WRONG_PASSWORD : TOO_MANY_FAILURES;
            if (result == TOO_MANY_FAILURES) {
                AppUtils2.setLastFreezeTime(context, System.currentTimeMillis());
            }
        }
        if (result != 0) {
            stateCallback.onPasswordAuthenticationError(result, null);
        }
        return result;
    }

    private SharedPreferences verifiers() {
        // One private file holds, per alias, the verifier under the alias and its salt under the
        // alias plus ".salt".
        return context.getSharedPreferences("uauth_password", Context.MODE_PRIVATE);
    }

    private void storeVerifier(String alias, String password) {
        // 16 random bytes become 24 Base64 characters, and the encoded text, not the raw bytes, is
        // what gets hashed.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        String encodedSalt = Base64.encodeToString(salt, Base64.NO_WRAP);
        // Salt and verifier go in one edit, so a single apply writes them together.
        verifiers().edit().putString(alias + ".salt", encodedSalt).putString(alias, verifier(encodedSalt, password)).apply();
    }

    private String salt(String alias) {
        return verifiers().getString(alias + ".salt", "");
    }

    private static String verifier(String salt, String password) {
        try {
            // SHA-256 of the salt text, then the PIN, both as UTF-8, comes out as 44 Base64
            // characters. Every Java platform must provide SHA-256, so the catch is not expected
            // to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String subject(Object subject) {
        // Base64.DEFAULT wraps lines and ends with a newline, unlike the NO_WRAP text used
        // elsewhere, and the signed bytes include them.
        return Base64.encodeToString(JsonUtils.gson.toJson(subject).getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    private boolean isSceneInvalid(Integer scene) {
        // A null scenes array or a null scene makes the scene invalid; otherwise a linear search
        // runs.
        if (scenes != null && scene != null) {
            for (int s : scenes) {
                if (s == scene) {
                    return false;
                }
            }
        }
        return true;
    }

    /** "UAUTH_<uid>[_<callerId>]_PASSWORD_AUTH_<scene>", as the seamless aliases are formed. */
    private String alias(Integer scene) {
        // Example: uid 10123, callerId "u1" and scene 7 give "UAUTH_10123_u1_PASSWORD_AUTH_7";
        // with a null callerId, "UAUTH_10123_PASSWORD_AUTH_7".
        return "UAUTH_" + Process.myUid() + (callerId == null ? "" : "_" + callerId) + "_PASSWORD_AUTH_" + scene;
    }
}
