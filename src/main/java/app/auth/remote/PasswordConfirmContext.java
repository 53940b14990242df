/*
 * Confirmation step of password entry: keeps the first entry and compares the second with it. A
 * match goes on to the retry context's next context, a mismatch reports result 1, and results are
 * forwarded unchanged.
 */
package app.auth.remote;

import com.fennetix.uauth.UAuthApi;

public class PasswordConfirmContext implements UAuthApi.IAuthenticatorStateCallback.PasswordContext {
    public final PasswordRetryContext outer;
    public final String expected;

    public PasswordConfirmContext(final PasswordRetryContext outer, final String expected) {
        this.outer = outer;
        this.expected = expected;
    }

    @Override
    public void reportResult(final int result) {
        outer.next.reportResult(result);
    }

    @Override
    public void submitPassword(final String password) {
        // A null confirmation throws here, since equals is called on it.
        if (password.equals(expected)) {
            outer.next.submitPassword(password);
        } else {
            // passwords do not match
            outer.next.reportResult(1);
        }
    }
}
