/*
 * First step of entering a new password. Instead of submitting the entry, it asks the host for a
 * second dialog with the prompt to enter the new password again, backed by a
 * NewPasswordConfirmContext holding this entry. Reported results go straight to next.
 */
package app.auth.remote;

import com.fennetix.uauth.R;
import com.fennetix.uauth.UAuthApi;

public class NewPasswordRetryContext implements UAuthApi.IAuthenticatorStateCallback.PasswordContext {
    public final UAuthApi.StateCallbackImpl host;
    public final UAuthApi.IAuthenticatorStateCallback.PasswordContext next;

    public NewPasswordRetryContext(
            final UAuthApi.StateCallbackImpl host,
            final UAuthApi.IAuthenticatorStateCallback.PasswordContext next) {
        this.host = host;
        this.next = next;
    }

    @Override
    public void submitPassword(final String password) {
        // next receives the password only after the confirmation in this new dialog matches.
        host.postPasswordDialog(
                new NewPasswordConfirmContext(this, password),
                host.context.getString(R.string.uauth_hint_input_new_pwd_again));
    }

    @Override
    public void reportResult(final int result) {
        next.reportResult(result);
    }
}
