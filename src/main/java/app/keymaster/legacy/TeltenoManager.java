/*
 * Binds the key service and then calls the caller's callback from inside connect's callback,
 * passing CoreSwitch.select()'s answer. The bound flag itself is not used.
 */
package app.keymaster.legacy;

import android.content.Context;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/**
 * Starts the fingerprint key wrapper: binds the key service (Api28TeltenoCore), then answers
 * whether a key core the platform supports is installed.
 */
public final class TeltenoManager {
    private TeltenoManager() {
    }

    public static void initialize(Context context, IAuthenticatorCallback<Boolean> callback) {
        Api28TeltenoCore.connect(context, bound -> callback.onResult(a.b.a.c.CoreSwitch.select()));
    }
}
