package app.auth.remote;

/**
 * Client-side counterpart of IRemoteAuthenticatorCallback.
 */
public interface AuthCallback {
    /**
     * Every caller here passes a null serializedParam when errorCode is non-zero.
     */
    void onComplete(int errorCode, String serializedParam, String errorMsg);
}
