/*
 * Runs as an InitAction step that initialises UAuth for the user id held by AuthManager, with a
 * single scene value.
 */
package dorletec;

import android.app.Application;

import app.auth.remote.AuthenticatorManager;
import app.kpp.async.InitAction;
import app.kpp.async.VoidListener;

/** Login's first step: UAuth is initialised for the SDK's scene (2) before the user is set. */
public class InitTask implements InitAction {
    public final AuthManager auth;
    public final Application application;
    public final AuthenticatorManager authenticators;

    public InitTask(AuthManager auth, Application application, AuthenticatorManager authenticators) {
        this.auth = auth;
        this.application = application;
        this.authenticators = authenticators;
    }

    @Override
    public void execute(final VoidListener callback) {
        try {
            // The result is not inspected, so any answer from initialize counts as success. Only
            // an exception thrown by the call itself reaches onFailure.
            authenticators.initialize(auth.userId, new int[]{2}, result -> callback.onSuccess());
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }
}
