/*
 * First step of password entry: rather than submitting, it has the host post a second dialog,
 * prompting for the password again, with a PasswordConfirmContext holding this entry. Results
 * reported here go directly to next.
 */
package app.auth.remote;

import com.fennetix.uauth.R;
import com.fennetix.uauth.UAuthApi;

public class PasswordRetryContext implements UAuthApi.IAuthenticatorStateCallback.PasswordContext {
    public final UAuthApi.StateCallbackImpl host;
    public final UAuthApi.IAuthenticatorStateCallback.PasswordContext next;

    public PasswordRetryContext(
            final UAuthApi.StateCallbackImpl host,
            final UAuthApi.IAuthenticatorStateCallback.PasswordContext next) {
        this.host = host;
        this.next = next;
    }

    @Override
    public void submitPassword(final String password) {
        // next gets the password only once the repeated entry matches.
        host.postPasswordDialog(
                new PasswordConfirmContext(this, password),
                host.context.getString(R.string.uauth_hint_input_pwd_again));
    }

    @Override
    public void reportResult(final int result) {
        next.reportResult(result);
    }
}
