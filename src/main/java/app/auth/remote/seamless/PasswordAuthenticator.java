package app.auth.remote.seamless;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.PasswordChangeResult;

import app.auth.seamless.FingerprintApi;

/**
 * The PIN authenticator. Only the members UAuthApi calls are here; the PIN flow itself is UAuth's
 * issue, so every operation answers "not supported" (-65526).
 */
public class PasswordAuthenticator implements FingerprintApi {
    private static final int NOT_SUPPORTED = -65526;
    private static final String MESSAGE = "password authenticator not available";

    @Override
    public void release() {
    }

    @Override
    public void changePassword(Integer scene, IAuthenticatorCallback<PasswordChangeResult> callback,
                               UAuthApi.IAuthenticatorStateCallback stateCallback) {
        callback.onResult(new PasswordChangeResult(NOT_SUPPORTED, MESSAGE));
    }

    @Override
    public void authenticate(String subjectId, Integer scene, IAuthenticatorCallback<AuthenticateResult> callback,
                             UAuthApi.IAuthenticatorStateCallback stateCallback) {
        callback.onResult(new AuthenticateResult(NOT_SUPPORTED, MESSAGE));
    }

    @Override
    public void bind(String subjectId, String data, Integer scene, IAuthenticatorCallback<BindingResult> callback,
                     UAuthApi.IAuthenticatorStateCallback stateCallback) {
        callback.onResult(new BindingResult(NOT_SUPPORTED, MESSAGE));
    }

    @Override
    public void bind(String subjectId, byte[] data, Integer scene, IAuthenticatorCallback<BindingResult> callback,
                     UAuthApi.IAuthenticatorStateCallback stateCallback) {
        callback.onResult(new BindingResult(NOT_SUPPORTED, MESSAGE));
    }

    @Override
    public void initialize(String userReference, int[] scenes, IAuthenticatorCallback<Boolean> callback) {
        callback.onResult(false);
    }

    @Override
    public boolean isBound(Integer scene) {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void setup(String userReference, int[] scenes, IAuthenticatorCallback<Boolean> callback) {
        callback.onResult(false);
    }

    @Override
    public boolean isKeyValid(Integer scene) {
        return false;
    }
}
