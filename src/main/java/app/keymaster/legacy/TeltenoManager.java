package app.keymaster.legacy;

import android.content.Context;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/**
 * Starts the fingerprint key core. Only the member UAuthApi calls is here; no core is joined yet
 * (UAuth's issue), so it answers that none is available.
 */
public final class TeltenoManager {
    private TeltenoManager() {
    }

    public static void initialize(Context context, IAuthenticatorCallback<Boolean> callback) {
        callback.onResult(false);
    }
}
