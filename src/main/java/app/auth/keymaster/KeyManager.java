/*
 * Static front door to one AuthKeyProvider chosen once: init builds both candidates and keeps the
 * first supported one. getPubKeyModel and sign check initialisation. The KeyOperations helpers use
 * provider directly, so they need a successful init first.
 */
package app.auth.keymaster;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.ISignatureResult;

/**
 * The seamless authenticator's key store. init picks the attested key store (SeamlessKeymaster3Impl)
 * where its root check passes, else the legacy one (key store keys vouched for by a TEE-held app
 * secure key); without either the store stays uninitialised.
 */
public final class KeyManager {
    private static AuthKeyProvider provider;

    private KeyManager() {
    }

    public static synchronized void init(IAuthenticatorCallback<Boolean> callback) {
        // Once a provider is kept, later calls skip construction; if none was supported, each call
        // probes again.
        if (provider == null) {
            SeamlessKeymaster3Impl keymaster3 = new SeamlessKeymaster3Impl();
            SeamlessKeymasterLegacyImpl legacy = new SeamlessKeymasterLegacyImpl();
            provider = keymaster3.isSeamlessSupported() ? keymaster3 : legacy.isSupported() ? legacy : null;
        }
        // The callback runs on the caller's thread while the class lock is held.
        callback.onResult(provider != null);
    }

    public static synchronized boolean isInitialized() {
        return provider != null;
    }

    /** Null while uninitialised, as for a missing key. */
    public static AttestablePubKeyModel getPubKeyModel(String alias) {
        return isInitialized() ? provider.getAuthPubKeyModel(alias) : null;
    }

    /** Null while uninitialised, as for a failed signature. */
    public static ISignatureResult sign(String alias, boolean raw, byte[] data) {
        return isInitialized() ? provider.sign(alias, raw, data) : null;
    }

    /** Key housekeeping. */
    public static final class KeyOperations {
        private KeyOperations() {
        }

        public static boolean containsKey(String alias) {
            return provider.hasAuthKey(alias);
        }

        /** A key is valid when it is there and still signs; an invalid one is removed on request. */
        public static boolean isKeyValid(String alias, boolean autoDelete) {
            // The probe signs the alias's own bytes with raw set false; a missing key
            // short-circuits before any signing.
            boolean valid = provider.hasAuthKey(alias) && provider.sign(alias, false, alias.getBytes()) != null;
            if (!valid && autoDelete) {
                // The removal keeps the app secure key by passing false.
                provider.removeAuthKey(alias, false);
            }
            return valid;
        }

        public static boolean removeKey(String alias) {
            return provider.removeAuthKey(alias, false);
        }

        public static void generateApplicationKey() {
            // Made only when no app key model exists, so repeated binds reuse it.
            if (provider.getAskPubKeyModel() == null) {
                provider.generateAppSecureKey();
            }
        }

        public static AttestablePubKeyModel getApplicationKey() {
            return provider.getAskPubKeyModel();
        }

        public static void generateKey(String alias) {
            provider.generateAuthKey(alias);
        }
    }
}
