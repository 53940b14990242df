package app.auth.remote;

import com.fennetix.uauth.UAuthApi;

/** Client-side operations of the UAuth flow. */
public interface AuthenticatorManager {

    /**
     * Initializes UAuth for a user reference.
     * @param userReference  a unique string to correspond user reference.
     * @param authenticatorIds a list of authenticator ids.
     */
    void initialize(final String userReference, final int[] authenticatorIds, final BooleanCallback callback);

    /**
     * Changes the user reference string.
     *
     * @param userReference a new user reference string
     */
    void changeUserReference(final String userReference, final int[] authenticatorIds, final BooleanCallback callback);

    /** Check whether a credential has been bound.
     * @param type AuthenticatorType which indicates what to check
     * @param authId Authenticator ID to check
     * @return true if the credential is bound
     */
    boolean isCredentialBound(UAuthApi.AuthenticatorType type, int authId);

    /**
     * Binds a user credential.
     * @param authId The authenticator id for judging which authenticator to use
     * @param authTypeCode Input authenticator type code
     * @param callback Input callback object to get result
     */
    void bindCredential(final String userId, final String deviceId, final int authId, final UAuthApi.AuthenticatorType authTypeCode, final AuthCallback callback);

    /**
     * Authenticates a user.
     * @param authId The authenticator id for judging which authenticator to use
     * @param authTypeCode Input authenticator type code
     * @param callback Input callback object to get result
     */
    void authenticate(final String userId, final int authId, final UAuthApi.AuthenticatorType authTypeCode, final AuthCallback callback);

    /**
     * Change one set password for UAuth
     * @param authId The authenticator id to judge which password is input to change
     * @param callback Input callback object to get result
     */
    void changePassword(final int authId, final AuthCallback callback);

    /**
     * Remove a user credential binding.
     * @param authTypeCode Input AuthenticatorType of the credential to remove
     * @param authId Authenticator ID of the credential
     * @return remove result
     */
    boolean removeCredentialBinding(final UAuthApi.AuthenticatorType authTypeCode, final int authId);
}
