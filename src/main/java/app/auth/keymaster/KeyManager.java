package app.auth.keymaster;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

/**
 * The seamless authenticator's key store. Only the members it calls are here; no key provider is
 * joined yet (UAuth's issue), so the store reports itself not initialised and holds no keys.
 */
public final class KeyManager {
    private KeyManager() {
    }

    public static void init(IAuthenticatorCallback<Boolean> callback) {
        callback.onResult(false);
    }

    public static boolean isInitialized() {
        return false;
    }

    public static AttestablePubKeyModel getPubKeyModel(String alias) {
        return null;
    }

    public static ISignatureResult sign(String alias, boolean raw, byte[] data) {
        return null;
    }

    /** Key housekeeping. */
    public static final class KeyOperations {
        private KeyOperations() {
        }

        public static boolean containsKey(String alias) {
            return false;
        }

        public static boolean isKeyValid(String alias, boolean autoDelete) {
            return false;
        }

        public static void generateApplicationKey() {
        }

        public static AttestablePubKeyModel getApplicationKey() {
            return null;
        }

        public static void generateKey(String alias) {
        }
    }
}
