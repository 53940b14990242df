/*
 * Each test drives the shared KPPManager against a KPPService that the test builds itself, and a
 * StandInCar plays the vehicle. initAndLogin runs before every test: it takes the SDK through
 * init, login, DKD enrollment and BLE start, checks that the callbacks arrived in that order, then
 * clears the record. The class is itself the BLE-event, operation and OTA callback, so every
 * asynchronous answer lands in the one events list that the tests compare with expected sequences.
 * settle pumps the main looper, the phone worker and the simulated clock together, and tests call
 * it after each step. The car's frames, commands and packets show what reached it.
 */
package dorletec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Base64;

import app.ble.car.CarGattShadow;
import app.ble.car.StandInCar;
import app.keystore.AndroidKeyStoreProvider;

import com.fennetix.dkfjava.api.ShadowDkfBase;
import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.BleOtaStatusCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.CalibrationCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.CarOperationCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DisconnectCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.DownLoadCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.GetCalibrationDataCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPBleInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDkdInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.RequestInstructionListCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.RootCACallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.BleWakeUpService;
import com.fennetix.kppsdkv2.service.KPPService;
import com.quarero.newRetail.HomeJobsTest;
import com.fennetix.uauth.UAuthApi;

import kpp.core.service.WakeUpServiceApi;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/** KPPManager driven as BlueControlHelpUtils drives it (init, login, connect, operate, disconnect) against the stand-in car. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDkfBase.class, CarGattShadow.class}, instrumentedPackages = "com.fennetix.dkfjava.api.DkfBase")
public class CarEngineTest implements BleEventInterface, CarOperationCallback, BleOtaStatusCallback {
    // The same VIN is given to the car and to every KPPManager call that names a vehicle.
    private static final String VIN = "LSVTEST0000000001";
    // Holds every callback in arrival order: marker strings, State values from onBleEvent, reply
    // byte arrays from operations, and numeric codes from failures.
    private final List<Object> events = new ArrayList<>();
    private final KPPManager kpp = KPPManager.getInstance();
    private Application app;
    // Tests reach into this service's connector, timer and store, and one test swaps it for a
    // fresh instance.
    private KPPService service;
    private StandInCar car;

    // Robolectric's bindService is made to return this service's binder, so the SDK reaches this
    // very instance. Init and login are each followed by settle. The DKD step waits until a third
    // event arrives, whether a success or a failure code. After BLE starts, the sequence must be
    // init, login, dkd, ble, BLE_ON. Clearing the list afterwards leaves each test only its own
    // events.
    @Before
    public void initAndLogin() {
        app = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        // These UAuthApi fields are static and live for the whole JVM, so they are reset to keep
        // one test's UAuth state from carrying into the next.
        UAuthApi.initialized = false;
        UAuthApi.runningAuthenticator = null;
        // Bluetooth is reported as enabled before any SDK call starts BLE.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(KPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class),
                service.onBind(new Intent(app, KPPService.class)));
        kpp.initSDK(app, new KPPSdkInitCallback() {
            public void onKppSdkInitSuccess() { events.add("init"); }

            public void onKppSdkInitFailure(KPPException e) { events.add(e.getCode()); }

            public void onGetRootCA(RootCACallback callback) {}
        });
        settle();
        kpp.login(app, "13800000000", "13800000000", new LoginSdkCallback() {
            public void onSuccess() { events.add("login"); }

            public void onFailure(KPPException e) { events.add(e.getCode()); }
        });
        settle();
        // initDKD as the app makes it: setAuthenticator(SEAMLESS) binds in UAuth, the key server certifies the DKD.
        kpp.setDKDEnrollImpl((csr, callback) -> callback.onEnrollSuccess(dkdCertificate()));
        kpp.initDKD(app, VIN, 2, "13800000000", "13800000000", new KPPDkdInitCallback() {
            public void onDKDInitStart(RootCACallback callback) {}

            public void onDKDInitSuccess() { events.add("dkd"); }

            public void onDKDInitFailure(KPPException e) { events.add(e.getCode()); }
        });
        // DKD init completes on other threads, so settle repeats until the list holds three
        // entries or the deadline passes. On a timeout, the assertion below fails and shows
        // whatever arrived.
        for (long end = deadline(); events.size() < 3 && System.nanoTime() < end; ) {
            settle();
        }
        kpp.initBLE(app, new KPPBleInitCallback() {
            public void BleInitSuccess() { events.add("ble"); }

            public void BleInitFailure(KPPException e) { events.add(e.getCode()); }
        });
        kpp.setBleEventImpl(this);
        assertTrue(kpp.startBle());
        car = new StandInCar("00:11:22:33:44:55", "TBOX-1", VIN, 20);
        // BLE_ON can only be recorded because setBleEventImpl(this) was called before startBle.
        assertEquals(Arrays.asList("init", "login", "dkd", "ble", State.BLE_ON), events);
        events.clear();
    }

    /** A DKD certificate as the key server issues it (self-signed here: the stand-in store checks its form). */
    private static String dkdCertificate() {
        // The certificate is made from a new EC key pair, with the same name as issuer and
        // subject, and is valid from 86400000 ms (24 h) before now to 24 h after. It is signed
        // with its own private key, DER-encoded, then Base64-encoded without line breaks. Any
        // checked failure becomes an AssertionError, which fails the test.
        try {
            KeyPair key = KeyPairGenerator.getInstance("EC").generateKeyPair();
            X509V3CertificateGenerator g = new X509V3CertificateGenerator();
            g.setSerialNumber(BigInteger.valueOf(0xD0D));
            g.setIssuerDN(new X500Principal("CN=dkd"));
            g.setSubjectDN(new X500Principal("CN=dkd"));
            g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
            g.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
            g.setPublicKey(key.getPublic());
            g.setSignatureAlgorithm("SHA256withECDSA");
            return Base64.encodeToString(g.generate(key.getPrivate()).getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The end of a wait for the SDK's or the connector's threads: far later than a slow, shared host needs. */
    private static long deadline() {
        // The deadline is based on System.nanoTime, so waits bounded by it are measured in real
        // elapsed time.
        return System.nanoTime() + HomeJobsTest.WAIT_NS;
    }

    // Each of the 60 rounds runs the due main-looper tasks, then the phone worker, then moves the
    // clock on by one reply delay. Work posted with that delay becomes due in the next round. One
    // call therefore takes at least 120 ms of real time and 60 reply delays of simulated time.
    private void settle() {
        // The connector's worker (calibration, occlusion) runs in real time: each round gives it a moment.
        for (int i = 0; i < 60; i++) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            StandInCar.idlePhoneWorker(service);
            ShadowSystemClock.advanceBy(Duration.ofMillis(StandInCar.REPLY_DELAY_MS));
        }
    }

    // The car stays silent until connectCar has run and settled, so the scan is already under way
    // when it starts advertising. The second settle lets the connection and the secure session
    // complete.
    private void connect() {
        kpp.connectCar(VIN, null);
        settle();
        car.advertise();
        settle();
    }

    // Each operation is settled before the next is sent, because an operation sent while another
    // is running is refused (see secondOperationWhileTheFirstRunsIsBusy). The replies are
    // therefore entries 0 and 1, and DISCONNECTED is entry 2.
    @Test
    public void connectUnlockStatusDisconnect() {
        connect();
        assertEquals(Arrays.asList(State.CONNECTING, State.CONNECTED, State.BUILDING_SECURE_SESSION,
                State.BUILD_SECURE_SESSION_SUCCESS), events);
        assertTrue(car.paired && kpp.getSecureSession());
        assertEquals(VIN, kpp.getConnectedCar());
        events.clear();
        kpp.operateCar(app, new byte[]{0x52, 1}, this);
        settle();
        kpp.operateCar(app, new byte[]{0x53, 0}, this);
        settle();
        assertArrayEquals(new byte[]{0x52, 1, 0}, (byte[]) events.get(0));
        assertArrayEquals(new byte[]{0x53, 0}, (byte[]) events.get(1)); // unlocked
        kpp.disconnectCar(VIN, null);
        settle();
        assertEquals(State.DISCONNECTED, events.get(2));
        assertNull(kpp.getConnectedCar());
    }

    @Test
    public void theSecureSessionWaitsUntilThePairingAnswerIsWrittenThrough() {
        kpp.connectCar(VIN, null);
        settle();
        car.advertise();
        // The phone's BLE worker lags: the car's confirmation is in before the worker has seen the pairing answer written.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // currentChannel is null until a connection has a channel. From then on, its worker
            // looper is paused every round so its queued tasks wait.
            if (service.connector.currentChannel() != null) {
                shadowOf(service.connector.currentChannel().workerThread.getLooper()).pause();
            }
            // The loop ends once the car has recorded a frame whose first byte is 8, or after 100
            // rounds.
            if (car.frames.stream().anyMatch(frame -> frame[0] == 8)) {
                break;
            }
            StandInCar.idlePhoneWorker(service);
            ShadowSystemClock.advanceBy(Duration.ofMillis(StandInCar.REPLY_DELAY_MS));
        }
        // Only the main looper runs here, for one reply delay. settle then runs everything, and
        // the secure session must still be built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInCar.REPLY_DELAY_MS));
        settle();
        assertTrue(kpp.getSecureSession());
    }

    // No connectCar call is made here. The wake-up service, given the saved VIN through its
    // binder, finds the advertising car on its own. The last event must be a successful secure
    // session.
    @Test
    public void savedCarSeenByTheWakeUpScanIsConnected() throws Exception {
        BleWakeUpService wakeUp = Robolectric.buildService(BleWakeUpService.class).create().get();
        ((WakeUpServiceApi) wakeUp.onBind(new Intent())).saveVids(new String[]{VIN});
        wakeUp.onStartCommand(new Intent(), 0, 1);
        car.advertise();
        settle();
        assertTrue(kpp.getSecureSession());
        assertEquals(State.BUILD_SECURE_SESSION_SUCCESS, events.get(events.size() - 1));
    }

    // A fresh KPPService replaces the one initAndLogin prepared and is registered for binding. The
    // wake-up service gets both the saved VIN and the saved user. Only the car's pairing is
    // checked.
    @Test
    public void aRestartedServiceIsReinitialisedAndLoggedInBeforeTheSavedCarIsConnected() throws Exception {
        service = Robolectric.buildService(KPPService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KPPService.class),
                service.onBind(new Intent(app, KPPService.class)));
        BleWakeUpService wakeUp = Robolectric.buildService(BleWakeUpService.class).create().get();
        WakeUpServiceApi api = (WakeUpServiceApi) wakeUp.onBind(new Intent());
        api.saveVids(new String[]{VIN});
        api.saveUser("13800000000", "13800000000");
        wakeUp.onStartCommand(new Intent(), 0, 1);
        car.advertise();
        settle();
        assertTrue(car.paired);
    }

    @Test
    public void withoutAnEnrolledDkdNoSecureSessionIsBuilt() {
        service.store.removeFile("dkdMap.txt");
        connect();
        assertEquals(State.BUILD_SECURE_SESSION_FAILURE, events.get(events.size() - 1));
        assertFalse(kpp.getSecureSession());
    }

    @Test
    public void carThatIsNotAroundIsNotFound() {
        kpp.connectCar(VIN, null);
        // The car never advertises. Ten simulated seconds on the main looper are enough for the
        // search to end in NOT_FOUND.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList(State.CONNECTING, State.NOT_FOUND), events);
    }

    @Test
    public void operationOrDisconnectBeforeConnectIsNotConnected() {
        // Both calls fail synchronously, with no settle in between, and both report the same code:
        // one through onOperationFailure and one through the DisconnectCallback.
        kpp.operateCar(app, new byte[]{0x52, 1}, this);
        kpp.disconnectCar(VIN, new DisconnectCallback() {
            public void success() { events.add("disconnected"); }

            public void Failure(KPPException e) { events.add(e.getCode()); }
        });
        assertEquals(Arrays.asList(7015001, 7015001), events);
    }

    @Test
    public void secondOperationWhileTheFirstRunsIsBusy() {
        connect();
        events.clear();
        // The second call is made before anything has settled. Its failure code is therefore
        // recorded before the first operation's reply, which is the request echoed back with a
        // trailing 0.
        kpp.operateCar(app, new byte[]{0x52, 2}, this);
        kpp.operateCar(app, new byte[]{0x52, 1}, this);
        settle();
        assertEquals(9001004, events.get(0));
        assertArrayEquals(new byte[]{0x52, 2, 0}, (byte[]) events.get(1));
    }

    @Test
    public void carThatDoesNotAnswerTimesOut() {
        connect();
        events.clear();
        // With mute set, settle brings no reply. Only five more simulated seconds on the main
        // looper produce the single failure code.
        car.mute = true;
        kpp.operateCar(app, new byte[]{0x53, 0}, this);
        settle();
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(7014001), events);
    }

    @Test
    public void heartbeatGoesToTheCarEveryTenMinutes() {
        // Forwarding is cleared, and ten minutes pass on the timer thread's looper. After that,
        // the only command the car has recorded is 9.
        kpp.setForwardInstructionImpl(null);
        connect();
        shadowOf(service.timer.thread.getLooper()).idleFor(Duration.ofMinutes(10));
        settle();
        assertEquals(Arrays.asList((byte) 9), car.commands);
    }

    @Test
    public void pendingInstructionsAreFetchedForwardedToTheCarAndTheAnswersUploaded() {
        HashMap<String, ArrayList<String>> pending = new HashMap<>();
        PreInstructionCallback[] upload = new PreInstructionCallback[1];
        kpp.setForwardInstructionImpl(new PreInstructionInterface() {
            public void getInstructionList(String vin, PreInstructionCallback callback) {
                // A copy is handed over, so the next round's put does not change a list the SDK
                // already holds.
                callback.onGetPreInstructionListSuccess(new HashMap<>(pending));
            }

            public void uploadInstructionResponseList(String vin, List<String> responses, PreInstructionCallback callback) {
                events.add(vin + " " + responses);
                upload[0] = callback;
            }

            public void forwardInstructionSuccess() { events.add("forwarded"); }

            public void forwardInstructionFailure(KPPException e) { events.add(e.getCode()); }
        });
        connect();
        RequestInstructionListCallback fetched = new RequestInstructionListCallback() {
            public void onSuccess() { events.add("fetched"); }

            public void onFailure(KPPException e) { events.add(e.getCode()); }
        };
        // None pending, then two: the car is busy only while it answers them, not during the uploads.
        for (List<String> instructions : Arrays.asList(Collections.<String>emptyList(), Arrays.asList("5201", "5300"))) {
            events.clear();
            pending.put(VIN, new ArrayList<>(instructions));
            kpp.updateInstructionList(fetched);
            for (long end = deadline(); events.size() < 2 && System.nanoTime() < end; ) {
                settle();
            }
            kpp.operateCar(app, new byte[]{0x53, 0}, this);
            settle();
            upload[0].onUploadInstructionListSuccess(VIN);
            assertEquals(0x53, ((byte[]) events.get(2))[0]);
            assertEquals("forwarded", events.get(3));
        }
        assertEquals(Arrays.asList("fetched", VIN + " [520100, 5300]"), events.subList(0, 2));
        assertEquals(Arrays.asList((byte) 0x53, (byte) 0x52, (byte) 0x53, (byte) 0x53), car.commands);
    }

    @Test
    public void calibrationDataGoesToTheCarInType12Packets() {
        kpp.setDownloadCalibrationDataImpl(new DownLoadCalibrationDataCallback() {
            public void downloadVehicleList(GetCalibrationDataCallback callback, String unitType) {
                callback.onGetVehicleListSuccess(Arrays.asList(Collections.singletonMap("vin", VIN)));
            }

            public void downloadCalibrationData(GetCalibrationDataCallback callback, List<String> vins, String unitType) {
                Map<String, String> first = new HashMap<>();
                first.put("vin", VIN);
                first.put("data", "0A0B");
                callback.onGetCalibrationDataSuccess(Arrays.asList(first, Collections.singletonMap("data", "0C")));
            }
        });
        connect();
        events.clear();
        kpp.calibration(1, new CalibrationCallback() {
            public void onStart(int step) { events.add("start " + step); }

            public void onSuccess(int step) { events.add("done " + step); }

            public void onAllSuccess() { events.add("all"); }

            public void onFailure(KPPException e) { events.add(e.getCode()); }
        });
        for (long end = deadline(); !events.contains("all") && System.nanoTime() < end; ) {
            settle();
        }
        assertEquals(Arrays.asList("start 1", "done 1", "start 2", "done 2", "all"), events);
        // Each hex data string reaches the car as raw bytes behind a leading 0xB1, in list order:
        // "0A0B" becomes B1 0A 0B, and "0C" becomes B1 0C.
        assertArrayEquals(new byte[]{(byte) 0xB1, 0x0A, 0x0B}, car.packets.get(car.packets.size() - 2));
        assertArrayEquals(new byte[]{(byte) 0xB1, 0x0C}, car.packets.get(car.packets.size() - 1));
    }

    @Test
    public void phoneInPocketSendsTheOcclusionCommand() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensors).addSensor(proximity);
        connect();
        int before = car.packets.size();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        for (long end = deadline(); car.packets.size() == before && System.nanoTime() < end; ) {
            settle();
        }
        assertArrayEquals(new byte[]{3}, car.packets.get(car.packets.size() - 1));
    }

    @Test
    public void vehicleUpdateRunsStepByStepThenIsVerifiedAndIsUpToDate() {
        car.imageParts = 2;
        connect();
        events.clear();
        kpp.updateVehicleImage(VIN, this);
        for (long end = deadline(); !events.contains("updated") && System.nanoTime() < end; ) {
            settle();
        }
        kpp.verifyVehicleImage();
        settle();
        kpp.updateVehicleImage(VIN, this);
        settle();
        assertEquals(Arrays.asList("need true", "1/2", "2/2", "updated", "up to date"), events);
        assertTrue(car.imageVerified);
        car.imageParts = 1;
        car.otaFailure = 7017001;
        // The third run uses a one-part image and sets otaFailure. With checkVehicleVersion called
        // straight after, the list must stay at five events.
        kpp.updateVehicleImage(VIN, this);
        kpp.checkVehicleVersion(VIN, this); // no longer followed: the car's failure is not reported
        settle();
        assertEquals(5, events.size());
    }

    @Test
    public void vehicleUpdateWithoutTheCarIsNotConnected() {
        // With no connection, the call fails synchronously with the same not-connected code that
        // operationOrDisconnectBeforeConnectIsNotConnected expects.
        kpp.updateVehicleImage(VIN, this);
        assertEquals(Arrays.asList(7015001), events);
    }

    // The OTA callbacks record progress as current/total alongside marker strings, which
    // vehicleUpdateRunsStepByStep compares in order.
    @Override public void updateOtaProcess(int current, int total) { events.add(current + "/" + total); }

    @Override public void needUpdateOta(boolean need) { events.add("need " + need); }

    @Override public void updateOtaFailure(KPPException e) { events.add(e.getCode()); }

    @Override public void updateOtaSuccess() { events.add("updated"); }

    @Override public void alreadyUpToDate() { events.add("up to date"); }

    // Only the state is kept; the id and the exception are dropped, so a failed step shows up as
    // its State.
    @Override public void onBleEvent(String id, State state, KPPException e) { events.add(state); }

    // The reply array itself is stored, so tests compare it with assertArrayEquals after a cast.
    @Override public void onOperationSuccess(byte[] data) { events.add(data); }

    @Override public void onOperationFailure(KPPException e) { events.add(e.getCode()); }
}
