/*
 * Ends an authenticator init task: when the authenticator reports back, it installs the task's
 * AuthenticatorManager on the AuthManager and completes the task's completer.
 */
package dorletec;

import app.kpp.async.Completer;

import app.auth.remote.BooleanCallback;

public class AuthenticatorInitCallback implements BooleanCallback {

    public AuthenticatorInitCallback(AuthenticatorInitTask task, Completer completer) {
        this.parent = task;
        this.completer = completer;
    }

    /**
     * The task whose AuthManager receives the service and whose authenticator is installed.
     */
    public final AuthenticatorInitTask parent;

    public final Completer completer;

    @Override
    public void onResult(Boolean success) {
        // Stores the AuthenticatorManager held in parent.authenticatorManager as dkdService, then completes.
        // The Boolean is ignored, so this completes even on false.
        this.parent.manager.dkdService = this.parent.authenticatorManager;
        this.completer.onSuccess((Void)null);
    }

}
