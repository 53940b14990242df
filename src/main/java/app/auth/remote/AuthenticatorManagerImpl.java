/*
 * Carries out the client-side authenticator operations by handing each one to the static UAuthApi,
 * using the Context given at construction. The asynchronous operations wrap the caller's
 * BooleanCallback or AuthCallback in an adapter that converts the library's result type.
 * isCredentialBound and removeCredentialBinding return the library's answer directly. initialize
 * is the only method that sets up Core and calls UAuthApi.init.
 */
package app.auth.remote;

import android.content.Context;

import com.fennetix.common.Core;
import com.fennetix.uauth.UAuthApi;

/**
 * Implementation of AuthenticatorManager that delegates to UAuthApi.
 */
public class AuthenticatorManagerImpl implements AuthenticatorManager {

    /**
     * Passed to UAuthApi for initialization, binding, authentication and password change, and held
     * as given.
     */
    public Context context;

    public AuthenticatorManagerImpl(Context context) {
        this.context = context;
    }

    @Override
    public void initialize(String userReference, int[] activityIds, BooleanCallback callback) {
        Core.setUp("YOUR_UAUTH_APP_KEY");
        // InitCallback forwards the library's Boolean result to callback unchanged.
        UAuthApi.init(context, userReference, activityIds, new InitCallback(this, callback));
    }

    @Override
    public void changeUserReference(String userReference, int[] activityIds, BooleanCallback callback) {
        UAuthApi.changeUserReferenceString(userReference, activityIds, new ChangeReferenceCallback(this, callback));
    }

    @Override
    public boolean isCredentialBound(UAuthApi.AuthenticatorType type, int authId) {
        return UAuthApi.isUserCredentialBinded(type, authId);
    }

    @Override
    public void bindCredential(String userId, String deviceId, int authId, UAuthApi.AuthenticatorType authTypeCode, AuthCallback callback) {
        // Bind and authenticate both use the shared static UAuthApi.stateCallback
        // rather than a per-call one.
        UAuthApi.bindUserCredential(context, userId, deviceId, authId, authTypeCode, new BindingCallback(this, callback), UAuthApi.stateCallback);
    }

    @Override
    public void authenticate(String deviceId, int authId, UAuthApi.AuthenticatorType authTypeCode, AuthCallback callback) {
        UAuthApi.authenticate(context, deviceId, authId, authTypeCode, new AuthenticateCallback(this, callback), UAuthApi.stateCallback);
    }
    @Override
    public void changePassword(int authName, AuthCallback callback) {
        // authName is passed through as the authenticator id.
        UAuthApi.changePassword(context, authName, new PasswordChangeCallback(this, callback));
    }
    @Override
    public boolean removeCredentialBinding(UAuthApi.AuthenticatorType authTypeCode, int authId) {
        return UAuthApi.removeUserCredentialBinding(authTypeCode, authId);
    }
}
