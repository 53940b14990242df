/*
 * Robolectric tests that drive UAuth through AuthenticatorManagerImpl. They cover seamless, PIN
 * and fingerprint binding, authentication, PIN changes, lockout after wrong PINs, binding removal
 * and the one-operation-at-a-time rule. Every manager answer comes through one AuthCallback that
 * queues its code and JSON parameter into results. next() waits for the following answer, and
 * success() also asserts code 0 and parses the JSON. PIN entry is simulated by type(), which
 * clicks keys on the showing PIN pad. Signatures are checked against the returned public keys with
 * verifies().
 */
package app.auth.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.GridView;

import app.keymaster.legacy.Keymaster3Provider;
import app.keymaster.legacy.KeymasterLegacyImpl;
import app.keystore.AndroidKeyStoreProvider;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.ChangePassWordCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.uauth.R;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.UAuthApi.AuthenticatorType;
import com.fennetix.uauth.view.PayPassView;
import com.google.gson.JsonObject;
import com.tencent.soter.soterserver.SoterKeyService;
import com.quarero.newRetail.HomeJobsTest;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** UAuth's jobs as the app calls them: through AuthenticatorManagerImpl with scene 2. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorManagerTest {
    /**
     * Capacity 4: add throws IllegalStateException once four answers sit unread, so each test must
     * drain answers with next().
     */
    private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<>(4);
    /**
     * The message argument is dropped; only the code and the JSON parameter are queued.
     */
    private final AuthCallback callback = (code, param, msg) -> results.add(new Object[]{code, param});
    private AuthenticatorManagerImpl manager;

    @Before
    public void initUAuth() {
        AndroidKeyStoreProvider.install();
        // UAuthApi keeps static state across tests; clearing these fields lets initialize run
        // again, with no authenticator left running.
        UAuthApi.initialized = false;
        UAuthApi.runningAuthenticator = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new AuthenticatorManagerImpl(activity);
        Boolean[] fingerprint = new Boolean[1];
        manager.initialize("user-1", new int[]{2}, result -> fingerprint[0] = result);
        // Checking right after initialize relies on the callback having run before initialize
        // returned.
        assertEquals(false, fingerprint[0]);
        assertTrue(UAuthApi.isInitialized());
    }

    @Test
    public void seamlessBindThenAuthenticateSignsWithTheBoundKey() throws Exception {
        // Binding returns a signatureResult signed by the new businessKey, plus an applicationKey.
        manager.bindCredential("{\"userId\":\"u1\"}", "#########sampleNonce", 2, AuthenticatorType.SEAMLESS, callback);
        JsonObject bound = success();
        JsonObject signed = bound.getAsJsonObject("signatureResult");
        String publicKey = bound.getAsJsonObject("businessKey").get("publicKey").getAsString();
        assertTrue(verifies(publicKey, signed.get("data").getAsString(), signed.get("signatureBase64").getAsString()));
        assertNotNull(bound.getAsJsonObject("applicationKey").get("keyData"));
        assertTrue(manager.isCredentialBound(AuthenticatorType.SEAMLESS, 2));

        // The authenticate signature must verify with the key from binding, which shows the bound
        // key is reused.
        manager.authenticate("0a0b0c", 2, AuthenticatorType.SEAMLESS, callback);
        JsonObject auth = success();
        assertTrue(verifies(publicKey, auth.get("data").getAsString(), auth.get("signature").getAsString()));
    }

    @Test
    public void passwordBindTakesThePinTypedTwiceAndAuthenticateChecksIt() throws Exception {
        bindPassword("123456");
        assertTrue(manager.isCredentialBound(AuthenticatorType.PASSWORD, 2));

        // For a PIN, the verifying key comes from the answer's attestablePubKeyModel rather than
        // from a stored binding result.
        manager.authenticate("0a0b0c", 2, AuthenticatorType.PASSWORD, callback);
        type("123456");
        JsonObject auth = success();
        String publicKey = auth.getAsJsonObject("attestablePubKeyModel").get("publicKey").getAsString();
        assertTrue(verifies(publicKey, auth.get("data").getAsString(), auth.get("signature").getAsString()));
    }

    @Test
    public void wrongPinIsRefusedAndTheFifthFreezes() throws Exception {
        bindPassword("123456");
        // Tries one to four answer 107 and the fifth answers 109; after that, even the correct PIN
        // gets 109.
        for (int attempt = 1; attempt <= 5; attempt++) {
            manager.authenticate("0a0b0c", 2, AuthenticatorType.PASSWORD, callback);
            type("654321");
            assertEquals(attempt < 5 ? 107 : 109, next()[0]);
        }
        manager.authenticate("0a0b0c", 2, AuthenticatorType.PASSWORD, callback);
        type("123456");
        assertEquals(109, next()[0]);
    }

    @Test
    public void passwordChangeAsksOldNewAndConfirm() throws Exception {
        bindPassword("123456");
        // The pad is shown three times: the old PIN, the new PIN, then the new PIN again.
        manager.changePassword(2, callback);
        type("123456");
        type("111111");
        type("111111");
        assertEquals(0, next()[0]);

        // The changed PIN must now authenticate.
        manager.authenticate("0a0b0c", 2, AuthenticatorType.PASSWORD, callback);
        type("111111");
        success();
    }

    @Test
    public void differentConfirmationIsRefused() throws Exception {
        manager.bindCredential("u1", "nonce", 2, AuthenticatorType.PASSWORD, callback);
        type("123456");
        type("123457");
        // Two different PIN entries give 108 and leave nothing bound.
        assertEquals(108, next()[0]);
        assertFalse(manager.isCredentialBound(AuthenticatorType.PASSWORD, 2));
    }

    @Test
    public void removedBindingIsGone() throws Exception {
        manager.bindCredential("u1", "nonce", 2, AuthenticatorType.SEAMLESS, callback);
        success();
        bindPassword("123456");

        assertTrue(manager.removeCredentialBinding(AuthenticatorType.SEAMLESS, 2));
        assertTrue(manager.removeCredentialBinding(AuthenticatorType.PASSWORD, 2));
        assertFalse(manager.isCredentialBound(AuthenticatorType.SEAMLESS, 2));
        assertFalse(manager.isCredentialBound(AuthenticatorType.PASSWORD, 2));
        manager.authenticate("0a0b0c", 2, AuthenticatorType.SEAMLESS, callback);
        // Seamless authenticate after removal answers 102, the same code as for a type that was
        // never bound.
        assertEquals(102, next()[0]);
    }

    @Test
    public void secondOperationIsBusyAndANullContextFreesTheSlot() throws Exception {
        manager.bindCredential("u1", "nonce", 2, AuthenticatorType.PASSWORD, callback);
        manager.authenticate("0a0b0c", 2, AuthenticatorType.SEAMLESS, callback);
        // The PIN bind is still waiting on the pad, so a second operation gets 103 at once.
        assertEquals(103, next()[0]);
        // Finishing the PIN entry completes the first bind and releases the slot.
        type("123456");
        type("123456");
        success();

        manager.context = null;
        manager.authenticate("0a0b0c", 2, AuthenticatorType.PASSWORD, callback);
        // With no context, password authenticate gives -65530. The seamless call after it gets
        // 102, not 103, which shows that this failure left no operation running.
        assertEquals(-65530, next()[0]);
        manager.authenticate("0a0b0c", 2, AuthenticatorType.SEAMLESS, callback);
        assertEquals(102, next()[0]);
    }

    @Test
    public void fingerprintBindSignsWithTheKeyServiceCoreOnceAFingerIsDown() throws Exception {
        Activity activity = (Activity) manager.context;
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        // The shadow sensor reports hardware and one enrolled finger; the permission grant lets
        // the manager use it.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SoterKeyService.install(activity.getApplication());
        // Initialization is run again after the sensor setup, so that UAuth sees the hardware.
        UAuthApi.initialized = false;
        manager.initialize("user-1", new int[]{2}, result -> results.add(new Object[]{result}));
        // Idling the main looper lets posted work run, so the answer is queued before next() reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, next()[0]);
        assertEquals(2, a.b.a.c.CoreSwitch.currentSlot);

        manager.bindCredential("u1", "tag", 2, AuthenticatorType.FINGERPRINT, callback);
        // Polls every 20 ms until CoreSwitch.running is set or WAIT_NS has passed; only then is
        // the finger reported, so the success arrives while the bind is in progress.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS; a.b.a.c.CoreSwitch.running == null && System.nanoTime() < end; ) {
            Thread.sleep(20);
        }
        sensor.authenticationSucceeds();
        JsonObject bound = success();
        JsonObject signed = bound.getAsJsonObject("signatureResult");
        // Here data is Base64 text and the signature covers its decoded UTF-8 string, so the text
        // is decoded before verifying.
        String subject = new String(Base64.decode(signed.get("data").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
        // The fingerprint binding gives its key under keyData, while a seamless binding uses
        // publicKey.
        String publicKey = bound.getAsJsonObject("businessKey").get("keyData").getAsString();
        assertTrue(verifies(publicKey, subject, signed.get("signature").getAsString()));
        assertTrue(manager.isCredentialBound(AuthenticatorType.FINGERPRINT, 2));
    }

    @Test
    public void fingerprintKeyCoresFindNoKeyValidWhereNoneWasMade() {
        // Neither key provider reports as valid an alias that was never generated.
        assertFalse(new Keymaster3Provider().isAuthKeyValid("never_generated", false));
        assertFalse(new KeymasterLegacyImpl().isAuthKeyValid("never_generated", false));
    }

    @Test
    public void kppChangePasswordGoesThroughThePinPad() throws Exception {
        bindPassword("123456");
        KPPManager kpp = KPPManager.getInstance();
        // initSDK is called with empty callbacks; only changePassword's outcome is queued, as 0 on
        // success or as the error message on failure.
        kpp.initSDK(manager.context, new KPPSdkInitCallback() {
            @Override
            public void onKppSdkInitSuccess() {
            }

            @Override
            public void onKppSdkInitFailure(KPPException e) {
            }

            @Override
            public void onGetRootCA(RootCACallback callback) {
            }
        });
        kpp.changePassword(manager.context, new ChangePassWordCallback() {
            @Override
            public void onChangePassWordSuccess() {
                results.add(new Object[]{0});
            }

            @Override
            public void onChangePassWordFailure(String errMsg) {
                results.add(new Object[]{errMsg});
            }
        });
        // The old PIN, then the new PIN twice.
        type("123456");
        type("222222");
        type("222222");
        assertEquals(0, next()[0]);
    }

    /**
     * A PIN bind asks for the PIN twice; success() makes a failed bind fail the test.
     */
    private void bindPassword(String pin) throws Exception {
        manager.bindCredential("u1", "nonce", 2, AuthenticatorType.PASSWORD, callback);
        type(pin);
        type(pin);
        success();
    }

    /** Types the PIN on the PIN pad showing, key by key as a finger would. */
    static void type(String pin) {
        // The looper is idled first so the dialog is shown before the search; if several showing
        // dialogs hold a pay_View, the last one wins.
        shadowOf(Looper.getMainLooper()).idle();
        PayPassView pad = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing() && dialog.findViewById(R.id.pay_View) != null) {
                pad = (PayPassView) dialog.findViewById(R.id.pay_View);
            }
        }
        assertNotNull("PIN pad showing", pad);
        GridView keys = (GridView) pad.findViewById(R.id.gv_pay_keyboard);
        // The pad must have 12 keys for the position mapping below.
        assertEquals(12, keys.getAdapter().getCount());
        for (char digit : pin.toCharArray()) {
            // The digits '1' to '9' map to positions 0 to 8 and '0' maps to 10; for example,
            // "1204" clicks positions 0, 1, 10 and 3.
            int position = digit == '0' ? 10 : digit - '1';
            keys.getAdapter().getView(position, null, keys).performClick();
        }
        // The looper is idled again so work posted by the clicks runs before the caller reads
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object[] next() throws InterruptedException {
        // poll returns null after 60 seconds, which turns a missing answer into a failed
        // assertion.
        Object[] result = results.poll(60, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private JsonObject success() throws InterruptedException {
        Object[] result = next();
        assertEquals(0, result[0]);
        // On success, the parameter must be a JSON object string.
        return JsonParser.parseString((String) result[1]).getAsJsonObject();
    }

    private static boolean verifies(String publicKey, String data, String signature) throws Exception {
        // The check is an RSA SHA-256 signature: the key is Base64 X.509 DER without line
        // wrapping, the data is signed as UTF-8 bytes, and the signature is Base64.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP))));
        verifier.update(data.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
