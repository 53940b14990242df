/*
 * Connects a PayPassView inside an AlertDialog to a password context: cancelling reports result 0,
 * an entered password is submitted, and in both cases the host dismisses the dialog afterwards.
 */
package app.auth.remote;

import android.app.AlertDialog;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.view.PayPassView;

public class PayPassClickHandler implements PayPassView.OnPayClickListener {
    public final UAuthApi.StateCallbackImpl host;
    public final AlertDialog dialog;
    public final UAuthApi.IAuthenticatorStateCallback.PasswordContext context;

    public PayPassClickHandler(final UAuthApi.StateCallbackImpl host, final UAuthApi.IAuthenticatorStateCallback.PasswordContext context, final AlertDialog dialog) {
        this.host = host;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        // 0: input cancelled
        context.reportResult(0);
        host.dismissDialog(dialog);
    }

    @Override
    public void onPasswordEntered(final String psw) {
        // Submitted before the dialog is dismissed; with a retry context, this submission posts
        // the confirmation dialog.
        context.submitPassword(psw);
        host.dismissDialog(dialog);
    }
}
