package app.keymaster.legacy;

import android.content.Context;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/** Starts the fingerprint key wrapper: it answers whether a key core the platform supports is installed. */
public final class TeltenoManager {
    private TeltenoManager() {
    }

    public static void initialize(Context context, IAuthenticatorCallback<Boolean> callback) {
        callback.onResult(a.b.a.c.g.select());
    }
}
