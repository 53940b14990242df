/*
 * Drives KPPManager through init, login, DKD enrolment, trusted-chain checks, DK list updates,
 * share and revoke signing, a failing remote service and the auto-connect settings. The test plays
 * the key server by installing implementations with setDKDEnrollImpl and setUpdateDKListImpl, and
 * it builds certificates with Bouncy Castle that chain to a fresh EC root key for each test. Every
 * callback appends a string such as "name" or "name code" to one synchronized events list. Because
 * some answers come from another thread, idle pumps the main looper until an event with the
 * expected prefix appears. Tests then compare the whole list, so the order of the calls matters.
 */
package com.fennetix.kppsdkv2.digitalkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.BleOtaStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.DkRevokeReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DkShareReqCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDkdInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPUpdateDkListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RequestInstructionListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.callback.TrustedCertListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.UAuthApi;
import com.quarero.newRetail.HomeJobsTest;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import app.keystore.AndroidKeyStoreProvider;
import kpp.callback.RemoteService;

/**
 * The SDK's jobs driven through KPPManager in BlueControlHelpUtils' order, with KPPService bound
 * in process, UAuth signing with the stand-in device keystore. The test plays the app's key server.
 */
@RunWith(RobolectricTestRunner.class)
public class KPPManagerTest {
    private static final String USER = "u1";
    /**
     * Seventeen characters; shareDk is expected to refuse VIN.substring(1), one character short,
     * with 4001001.
     */
    private static final String VIN = "LSVAU2180N2000001";
    private static final String DK_ID = "A0112233445566778899AABBCCDDEEFF";
    /**
     * Synchronized because answers arrive off the main thread; answered also locks it, since
     * streaming a subList is not covered by the list's own locking.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private Application app;
    private KPPManager manager;
    private KeyPair rootKey;
    private String[] chain;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        // UAuth's static flags and the manager's remote service are cleared so no earlier state
        // carries into the test.
        UAuthApi.initialized = false;
        UAuthApi.runningAuthenticator = null;
        manager = KPPManager.getInstance();
        KPPManager.setRemoteService(manager, null);
        rootKey = KeyPairGenerator.getInstance("EC").generateKeyPair();
        // Leaf first, root last: a kss certificate for a fresh key signed by rootKey (serial 2),
        // then the self-signed root (serial 1), both valid for one day.
        chain = new String[]{cert("CN=kss", newKey(), rootKey, 2, 1), cert("CN=root", rootKey, rootKey, 1, 1)};
    }

    private static KeyPair newKey() throws Exception {
        return KeyPairGenerator.getInstance("EC").generateKeyPair();
    }

    /** A Base64 certificate of a key signed by the issuer, valid until the given days from now. */
    private static String cert(String subject, KeyPair key, KeyPair issuer, long serial, int days) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial));
        // Self-signed certificates use their own subject; every other certificate always names
        // "CN=root" as issuer, even when another key signs it.
        g.setIssuerDN(new X500Principal(issuer == key ? subject : "CN=root"));
        g.setSubjectDN(new X500Principal(subject));
        // notBefore lies two days back, so a negative days value gives an already expired
        // certificate, as in the trusted-chain test.
        g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L * 2));
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * days));
        g.setPublicKey(key.getPublic());
        g.setSignatureAlgorithm("SHA256withECDSA");
        return Base64.encodeToString(g.generate(issuer.getPrivate()).getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Runs the main looper until an answer starting with the given text comes (UAuth answers from its own thread), and a
     * moment after; the job was asked when there were the given number of events, so its answer may be in already.
     */
    private void idle(int before, String answer) {
        // Stops at the HomeJobsTest.WAIT_NS deadline, or once the answer has been present on 5
        // passes in a row (about 50 ms at 10 ms each), so events that follow it are also in. A
        // timeout does not fail here; the later assertions do.
        for (long end = System.nanoTime() + HomeJobsTest.WAIT_NS, calm = 0; calm < 5 && System.nanoTime() < end;
                calm = answered(before, answer) ? calm + 1 : 0) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private boolean answered(int before, String answer) {
        synchronized (events) {
            // Only events added since the job was asked count, and the match is by prefix, so
            // "dkd" also matches "dkd 2003001" and "updated" matches "updated 3005001".
            return events.subList(before, events.size()).stream().anyMatch(event -> event.startsWith(answer));
        }
    }

    /** initSDK as the app makes it; the root CA request is answered with the chain. */
    private void initSdk() {
        int before = events.size();
        // The service is created in process and its binder is registered for KPPService's
        // component, so the manager's bindService is answered without a separate process.
        KPPService service = Robolectric.buildService(KPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class),
                service.onBind(new Intent(app, KPPService.class)));
        manager.initSDK(app, new KPPSdkInitCallback() {
            @Override
            public void onKppSdkInitSuccess() {
                events.add("init");
            }

            @Override
            public void onKppSdkInitFailure(KPPException e) {
                events.add("init " + e.getCode());
            }

            @Override
            public void onGetRootCA(RootCACallback callback) {
                events.add("rootCA");
                // The root CA request is answered at once with the generated chain.
                callback.onGetRootCASuccess(chain);
            }
        });
        // The "init" prefix covers both success and "init <code>".
        idle(before, "init");
    }

    private void login() {
        int before = events.size();
        manager.login(app, USER, "13800000000", new LoginSdkCallback() {
            @Override
            public void onSuccess() {
                events.add("login");
            }

            @Override
            public void onFailure(KPPException e) {
                events.add("login " + e.getCode());
            }
        });
        idle(before, "login");
    }

    /** initDKD; the key server answers the csr with the given certificate. */
    private void initDkd(final String dkdCert) {
        int before = events.size();
        // The CSR text is recorded so tests can parse it as JSON; the reply is whatever
        // certificate the caller passed.
        manager.setDKDEnrollImpl((csr, callback) -> {
            events.add("enroll " + csr);
            callback.onEnrollSuccess(dkdCert);
        });
        manager.initDKD(app, "dkd", 2, USER, "13800000000", new KPPDkdInitCallback() {
            @Override
            public void onDKDInitStart(RootCACallback callback) {
            }

            @Override
            public void onDKDInitSuccess() {
                events.add("dkd");
            }

            @Override
            public void onDKDInitFailure(KPPException e) {
                events.add("dkd " + e.getCode());
            }
        });
        idle(before, "dkd");
    }

    /** An initialised SDK with the user's DKD enrolled; returns the DKD certificate. */
    private String enrolled() throws Exception {
        initSdk();
        // Serial 0xD0D comes back from getDkdCertNum as "D0D", and the DK list calls receive it as
        // their cer argument ("ids D0D").
        String dkd = cert("CN=dkd", newKey(), rootKey, 0xD0D, 30);
        initDkd(dkd);
        assertEquals("dkd", events.get(events.size() - 1));
        // Cleared so each test indexes its own events from zero.
        events.clear();
        return dkd;
    }

    @Test
    public void initSdkGetsTheRootCaThenSucceedsAndCallsBeforeItAreRefused() {
        // Login runs before initSdk, so its refusal comes first in the list.
        login();
        manager.setLogImpl(new LogInterface() {
            @Override
            public void log(String tag, String message) {
            }

            @Override
            public void logDebugMessage(String tag, String message) {
                events.add(message);
            }

            @Override
            public void logInfoMessage(String tag, String message) {
            }
        });
        initSdk();
        List<String> expected = Arrays.asList("login 1001001", "rootCA", "init", "SDK init success");
        // retainAll keeps order and drops other debug messages but keeps repeats, so a logged line
        // appearing twice would fail the equality.
        events.retainAll(expected);
        assertEquals(expected, events);
    }

    @Test
    public void loginThenLogoutLeavesTheCarUnreachable() {
        // After logout, connectCar must report CONNECT_FAIL with 1001002 synchronously, since
        // nothing idles after it.
        manager.setBleEventImpl((id, state, e) -> events.add(id + " " + state + " " + e.getCode()));
        initSdk();
        login();
        manager.logout();
        manager.connectCar(VIN, null);
        assertEquals(Arrays.asList("rootCA", "init", "login", VIN + " CONNECT_FAIL 1001002"), events);
    }

    @Test
    public void initDkdBindsTheCredentialAndEnrolsTheDkdCertificate() throws Exception {
        enrolled();
        assertTrue(manager.isUserBind(2));
        // The certificate number is the DKD certificate's serial in hex.
        assertEquals("D0D", manager.getDkdCertNum(app, USER, 2));
        assertTrue(manager.removeUserBind(2));
        assertFalse(manager.isUserBind(2));

        // The second enrolment gets a certificate that does not parse: events[0] is its CSR and
        // events[1] the failure 2003001.
        initDkd("not a certificate");
        JSONObject csr = new JSONObject(events.get(0).substring("enroll ".length()));
        // The CSR's authKeyName must end with the user and the type 2 passed to initDkd.
        assertTrue(csr.getJSONObject("businessKey").getString("authKeyName").endsWith("_" + USER + "_SEAMLESS_AUTH_2"));
        assertEquals("dkd 2003001", events.get(1));
    }

    @Test
    public void setTrustedCertListChecksTheChain() throws Exception {
        initSdk();
        events.clear();
        KeyPair other = newKey();
        TrustedCertListCallback result = new TrustedCertListCallback() {
            @Override
            public void onSuccess() {
                events.add("trusted");
            }

            @Override
            public void onFailure(KPPException e) {
                events.add("trusted " + e.getCode());
            }
        };
        // Four synchronous checks, in order: the valid chain, a root replaced by another
        // self-signed key, an expired leaf under the right root, and text that does not parse;
        // both broken chains report 1002002, the parse failure 1002001.
        manager.setTrustedCertList(chain, result);
        manager.setTrustedCertList(new String[]{chain[0], cert("CN=root", other, other, 1, 1)}, result);
        manager.setTrustedCertList(new String[]{cert("CN=kss", other, rootKey, 3, -1), chain[1]}, result);
        manager.setTrustedCertList(new String[]{"not a certificate"}, result);
        assertEquals(Arrays.asList("trusted", "trusted 1002002", "trusted 1002002", "trusted 1002001"), events);
    }

    /**
     * Shared by the update tests; "updated" alone is success, otherwise the code is appended.
     */
    private final KPPUpdateDkListCallback dkListResult = new KPPUpdateDkListCallback() {
        @Override
        public void onUpdateListSuccess() {
            events.add("updated");
        }

        @Override
        public void onUpdateListFailure(KPPException e) {
            events.add("updated " + e.getCode());
        }
    };

    /** The key server: offers one DK id, and answers the DK list with the given package. */
    private void keyServer(final String dkPackage) {
        keyServer(DK_ID, dkPackage);
    }

    private void keyServer(final String dkId, final String dkPackage) {
        manager.setUpdateDKListImpl(new DKListInterface() {
            @Override
            public void downLoadDKIdList(String cer, DKListCallback callback) {
                events.add("ids " + cer);
                callback.onGetDkIdListSuccess(new ArrayList<>(Arrays.asList(dkId)));
            }

            @Override
            public void downLoadDKList(String cer, List<String> ids, DKListCallback callback) {
                events.add("dks " + ids);
                // The list is returned through manager.getDKListCallback() rather than the
                // callback passed in.
                manager.getDKListCallback().onGetDkListSuccess(new ArrayList<>(Arrays.asList(dkPackage)));
            }
        });
    }

    /** A DK package as the key server makes it: DK id, the DKD's hash, key data. */
    private static String dk(String dkd) throws Exception {
        // 64 bytes: the 16-byte DK id, 32 bytes of SHA-256 over the decoded DKD certificate, and
        // 16 zero bytes.
        byte[] pkg = new byte[64];
        // DK_ID begins with A, so its top bit is set and toByteArray yields 17 bytes with a
        // leading zero; copying from index 1 takes exactly the 16 id bytes.
        System.arraycopy(new BigInteger(DK_ID, 16).toByteArray(), 1, pkg, 0, 16);
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(Base64.decode(dkd, 0)), 0, pkg, 16, 32);
        return Base64.encodeToString(pkg, Base64.NO_WRAP);
    }

    @Test
    public void updateDkListInstallsTheNewDksAndTheLocalQueriesSeeThem() throws Exception {
        String dkd = enrolled();
        // With no key server set yet, this call fails at once with 3005001 and no idle is needed.
        manager.updateDkList(dkListResult);
        keyServer(dk(dkd));
        int before = events.size();
        manager.updateDkList(dkListResult);
        idle(before, "updated");
        assertTrue(manager.checkDkExist(app, USER, DK_ID, 2));
        before = events.size();
        // The third update only fetches the ids; with the DK already installed, no "dks" call
        // follows.
        manager.updateDkList(dkListResult);
        idle(before, "updated");
        assertEquals(Arrays.asList("updated 3005001", "ids D0D", "dks [" + DK_ID.toLowerCase() + "]", "updated", "ids D0D",
                "updated"), events);

        // Removing the type-2 DKD also drops its certificate number and the DK installed under it.
        manager.removeDdkByType(app, USER, 2);
        assertNull(manager.getDkdCertNum(app, USER, 2));
        assertFalse(manager.checkDkExist(app, USER, DK_ID, 2));
    }

    @Test
    public void aDkTheStoreRefusesIsReportedWithTheMappedCode() throws Exception {
        enrolled();
        // The package hashes a different DKD certificate (serial 0xD0E), so installing it is
        // refused, and the last event carries 3004002.
        keyServer(dk(cert("CN=dkd", newKey(), rootKey, 0xD0E, 30)));
        int before = events.size();
        manager.updateDkList(dkListResult);
        idle(before, "updated");
        assertEquals("updated 3004002", events.get(events.size() - 1));
    }

    @Test
    public void aDkOrDkIdThatDoesNotDecodeEndsTheUpdateWithOneFailure() throws Exception {
        enrolled();
        keyServer("not base64!");
        manager.updateDkList(dkListResult);
        // events is empty after enrolled, so 0 is the count at the time of asking.
        idle(0, "updated");
        // An id that is not hex fails with 3002002 before any "dks" download, as the expected list
        // shows.
        keyServer("not hex", "");
        int before = events.size();
        manager.updateDkList(dkListResult);
        idle(before, "updated");
        assertEquals(Arrays.asList("ids D0D", "dks [" + DK_ID.toLowerCase() + "]", "updated 3003001", "ids D0D",
                "updated 3002002"), events);
    }

    /** The request that UAuth's seamless authenticator signed: the subject of its Base64 data. */
    private static JSONObject signed(JSONObject answer) throws Exception {
        // The signed data is Base64 JSON whose subjectId is itself JSON text, hence the two
        // parses.
        String data = new String(Base64.decode(answer.getString("data"), Base64.DEFAULT), "UTF-8");
        return new JSONObject(new JSONObject(data).getString("subjectId"));
    }

    @Test
    public void shareAndRevokeRequestsAreSignedForTheUser() throws Exception {
        DkShareReqCallback shareResult = new DkShareReqCallback() {
            @Override
            public void onSignSuccess(String json) {
                events.add(json);
            }

            @Override
            public void onSignFailure(KPPException e) {
                events.add("share " + e.getCode());
            }
        };
        enrolled();
        int before = events.size();
        // The short VIN is refused synchronously, so "share 4001001" is events[0] before the
        // full-VIN request is signed.
        manager.shareDk(app, VIN.substring(1), 1L, 2L, -1L, "13900000000", -1, 2, shareResult);
        manager.shareDk(app, VIN, 1L, 2L, -1L, "13900000000", -1, 2, shareResult);
        idle(before, "{"); // the signed request
        before = events.size();
        manager.revokeDk(app, DK_ID, 2, new DkRevokeReqCallback() {
            @Override
            public void onSignSuccess(String json) {
                events.add(json);
            }

            @Override
            public void onSignFailure(KPPException e) {
                events.add("revoke " + e.getCode());
            }
        });
        idle(before, "{");
        // With the binding removed, the next share fails at once with 4002001 and becomes
        // events[3].
        manager.removeUserBind(2);
        manager.shareDk(app, VIN, 1L, 2L, -1L, "13900000000", -1, 2, shareResult);
        assertEquals("share 4001001", events.get(0));
        JSONObject share = new JSONObject(events.get(1));
        // vin sits inside the signed subject, while userId and deviceId sit at the top level of
        // the answer.
        assertEquals(VIN, signed(share).getString("vin"));
        assertEquals(USER, share.getString("userId"));
        assertEquals(manager.getDeviceId(), share.getString("deviceId"));
        JSONObject revoke = signed(new JSONObject(events.get(2)));
        assertEquals(DK_ID, revoke.getString("id"));
        // count is the 2 passed to revokeDk.
        assertEquals(2, revoke.getInt("count"));
        assertEquals("share 4002001", events.get(3));
    }

    @Test
    public void callsTheServiceCannotTakeReachTheirCallbacks() {
        RequestInstructionListCallback instructions = new RequestInstructionListCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(KPPException e) {
                events.add("instructions " + e.getCode());
            }
        };
        BleOtaStatusCallback image = new BleOtaStatusCallback() {
            public void updateOtaProcess(int current, int total) {}

            public void needUpdateOta(boolean need) {}

            public void updateOtaFailure(KPPException e) { events.add("image " + e.getCode()); }

            public void updateOtaSuccess() {}

            public void alreadyUpToDate() {}
        };
        // Before init and login, both calls report 1001001.
        manager.updateInstructionList(instructions);
        manager.updateVehicleImage(VIN, image);
        // A service whose every call fails, as a binder whose process has died.
        KPPManager.setRemoteService(manager, (RemoteService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RemoteService.class}, (proxy, method, args) -> {
                    throw new RemoteException("died");
                }));
        // Once every service call throws RemoteException, login, update, instructions and image
        // all report 9001001 without any initSdk.
        login();
        manager.updateDkList(dkListResult);
        manager.updateInstructionList(instructions);
        manager.updateVehicleImage(VIN, image);
        assertEquals(Arrays.asList("instructions 1001001", "image 1001001", "login 9001001", "updated 9001001",
                "instructions 9001001", "image 9001001"), events);
    }

    @Test
    public void autoConnectSettingsThenCleanAndClose() throws Exception {
        enrolled();
        String deviceId = manager.getDeviceId();
        assertEquals(16, deviceId.length());
        // The duplicated VIN is stored once, because the list is saved as a string set under
        // "KppCert_" plus the user id.
        manager.saveAutoConnectList(new String[]{VIN, VIN});
        manager.setAutoConnect(true);
        SharedPreferences prefs = app.getSharedPreferences("KppCert_" + USER, Context.MODE_PRIVATE);
        assertEquals(new HashSet<>(Arrays.asList(VIN)), prefs.getStringSet("autoConnectList", null));
        assertTrue(prefs.getBoolean("autoConnect", false));

        // Clearing the user removes the DKD certificate number and resets the autoConnect flag in
        // the same preferences.
        manager.cleanUserData(USER);
        assertNull(manager.getDkdCertNum(app, USER, 2));
        assertFalse(prefs.getBoolean("autoConnect", false));
        manager.closeSDK();
        assertFalse(DkfBase.initialized);
        // After closeSDK resets DkfBase, a fresh init must return the same 16-character device id.
        initSdk();
        assertEquals(deviceId, manager.getDeviceId());
    }
}
