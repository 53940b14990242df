/*
 * An async task that initializes an AuthenticatorManager for the AuthManager's user and leaves the
 * result to AuthenticatorInitCallback, which installs the authenticator when it completes.
 */
package dorletec;

import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;

import app.auth.remote.AuthenticatorManager;

public class AuthenticatorInitTask implements AsyncResultTask<Void> {
    public AuthenticatorInitTask(AuthManager authManager, AuthenticatorManager authenticatorManager) {
        this.manager = authManager;
        this.authenticatorManager = authenticatorManager;
    }

    /**
     * userId is read when execute runs, not when the task is built.
     */
    public final AuthManager manager;

    public final AuthenticatorManager authenticatorManager;


    @Override
    public void execute(Completer<Void> completer) throws Exception {
        // Initializes the authenticator for userId with type list {2}. The task finishes only when
        // AuthenticatorInitCallback calls completer.onSuccess.
        this.authenticatorManager.initialize(this.manager.userId, new int[]{2}, new AuthenticatorInitCallback(this, completer));
    }

}
