/*
 * Carries one init's AuthResult and its authenticator manager. It passes null to FlowHolder, so
 * its keyStore field is always null.
 */
package app.kpp.auth;

import app.auth.remote.AuthenticatorManager;
import app.kpp.keys.FlowHolder;

/** The authentication flow of one init: the caller's AuthResult and the authenticators to use. */
public class AuthFlow extends FlowHolder {
    public final AuthResult authResult;
    public final AuthenticatorManager authenticators;

    public AuthFlow(AuthResult authResult, AuthenticatorManager authenticators) {
        super(null);
        this.authResult = authResult;
        this.authenticators = authenticators;
    }
}
