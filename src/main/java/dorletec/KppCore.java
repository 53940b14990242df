/*
 * Builds the secure session with a connected car and sends car operations inside it.
 * startSecureSession chains the SK begin, its failure handler and the SK end, and sendSkEnd
 * creates the Session and sets running only once the car's confirmation parses. Every packet goes
 * through request, which sends on the connector's current channel under a TimeoutTimer driven by
 * the main-thread handler. Operation data parked in OperationState is replayed by sessionReady
 * once the session is up, or dropped with a failure by onSessionFailure.
 */
package dorletec;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.SecureSessionCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.UAuthApi;

import java.util.concurrent.Executor;

import app.auth.remote.AuthenticatorManager;
import app.ble.transport.BlePacketChannel;
import app.cache.timeout.TimeoutTimer;
import app.common.util.prefs.AppUtils;
import app.kpp.async.AsyncResult;
import app.kpp.async.TimedTask;
import app.kpp.service.core.OperateCallback;
import kpp.callback.RemoteCarOperationCallback;

/**
 * The digital-key engine: the secure session with the connected car (SK begin and SK end through
 * the TEE, then the user's authentication) and the car operations sent in it.
 */
public class KppCore implements SecureSessionCallback {
    /** Packet types: the SK exchange, and the operations with their answers. */
    static final int SK_TYPE = 5;
    /**
     * request sends both car operations and heartbeats with this type, and onOperationTimeout
     * removes the pending request of this type.
     */
    static final int OPERATION_TYPE = 7;

    /**
     * The engine takes its logger, connector, auth gate and auth type from this service, and
     * reports BLE events back to it.
     */
    public final KPPService owner;
    public final KppCore manager = this;
    public final AuthenticatorManager authenticators;
    public final DkfRequestHelper dkfHelper;
    public final KppLogger logger;
    public final OperationState state = new OperationState();
    /**
     * Null until the car confirms the SK end, and cleared again by resetSession. While it is null,
     * heartbeat sends nothing and proceed fails with 7015001.
     */
    public Session session;
    /**
     * Set by startSecureSession; sendSkEnd puts its bytes into the end pack, so it must be set
     * first.
     */
    public String vin;
    public String userId;
    public byte[] dkId;
    /**
     * Set by sendSkEnd from the car's begin packet, then used by buildOperation as the second half
     * of the challenge.
     */
    public byte[] vehicleId;
    public String currentSession;
    /**
     * Copied from the owner at construction; request and startSecureOp always use this connector's
     * current channel.
     */
    public BleConnector connector;
    /**
     * handleResponse and fail report to this callback, and do nothing while it is null.
     */
    public RemoteCarOperationCallback operationCallback;
    public boolean enabled;
    public EventListener eventListener;
    public int gateCount;
    public int counter;
    /**
     * Bound to the main looper, so request timers and queued tasks run on the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    /**
     * Each task must be a TimedTask, or the cast throws ClassCastException; it is posted after its
     * delayMs. Only the latest task is remembered in pendingTask, so a reply from startSecureOp
     * can remove only that one.
     */
    public Executor taskQueue = task -> {
        pendingTask = task;
        handler.postDelayed(task, ((TimedTask) task).delayMs);
    };
    /**
     * Holds the current channel's timer as it was read in startSecureOp, or null when there was no
     * channel.
     */
    private TimeoutTimer operationTimer;
    /**
     * Set true when the SK end is confirmed, and false by resetSession and shutdown.
     */
    private volatile boolean running;

    public KppCore(KPPService owner, AuthenticatorManager authenticators, DkfRequestHelper dkfHelper) {
        this.owner = owner;
        this.authenticators = authenticators;
        this.dkfHelper = dkfHelper;
        this.logger = owner.kppLog;
        this.connector = owner.connector;
    }

    /**
     * isActive, isReady and isRunning all return the same running flag.
     */
    public boolean isActive() {
        return running;
    }

    public boolean isReady() {
        return running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Only clears the flag; unlike resetSession it leaves the session, the TEE state and the
     * OperationState flags as they are.
     */
    public void shutdown() {
        running = false;
    }

    public String getAuthType() {
        return owner.readAuthType();
    }

    /** The authenticator type whose DKD the session uses. */
    public String getStorageKey() {
        return getAuthType();
    }

    public boolean isGateOpen() {
        return owner.auth.isGateOpen();
    }

    public KeyInfo getKeyInfo(String vin) {
        // The name is whatever the connector recorded under this vin.
        return new KeyInfo(connector.advertisedNames.get(vin));
    }

    /** Starts the secure session with the car just paired on the link. */
    public void startSecureSession(String vin) {
        this.vin = vin;
        this.userId = AppUtils.getUserId();
        // The flag is raised before any packet is sent; both sessionReady and onSessionFailure
        // lower it.
        state.setBuildingSecureSession(true);
        notifyBleEvent(vin, BleEventInterface.State.BUILDING_SECURE_SESSION, null);
        // The SK begin runs first, and its failure goes to SkBeginFailureHandler;
        // SkEndContinuation then runs the SK end. Any error that remains reaches the last handler.
        startSkBegin().then(value -> value, new SkBeginFailureHandler(this))
                .continueWith(new SkEndContinuation(this, this))
                .then(value -> value, e -> {
                    // A KPPException is passed through unchanged; any other error becomes 9002003
                    // "build secure session failed".
                    onSessionFailure(e instanceof KPPException ? (KPPException) e
                            : new KPPException(9002003, "build secure session failed"));
                    return null;
                });
    }

    public AsyncResult<Void> startSkBegin() {
        return new AsyncResult<>(new SkBeginTask(this));
    }

    @SuppressWarnings("rawtypes")
    public AsyncResult sendDhBegin(byte[] beginPack) {
        return request(SK_TYPE, beginPack);
    }

    /** SK end: the TEE answers the car's begin, and the car's confirmation closes the exchange. */
    public AsyncResult<Void> sendSkEnd(byte[] carBegin) throws Exception {
        // The helper parses the car's begin for this user; the vehicle id it returns is kept for
        // the later authentication challenge.
        vehicleId = dkfHelper.parseSkBegin(userId, carBegin);
        byte[] endPack = DkfBase.skGenEndPack(carBegin, vehicleId, dkId, vin.getBytes());
        // If skGenEndParse throws, the two lines after it do not run, so session and running stay
        // unchanged.
        return request(SK_TYPE, endPack).continueWith(confirmation -> {
            DkfBase.skGenEndParse((byte[]) confirmation);
            session = new Session();
            running = true;
            return null;
        });
    }

    public AsyncResult<Void> resetSession() {
        // Errors from skDestroy are ignored, so the session and the flags below are cleared even
        // when the TEE call fails.
        try {
            DkfBase.skDestroy();
        } catch (Exception ignored) {
        }
        session = null;
        running = false;
        state.setSkEndReady(false);
        state.setSecureSession(false);
        return new NoOpStepFactory().step();
    }

    /** The user's authentication over the session: the authenticator signs the session's challenge. */
    public AsyncResult<Void> buildSecureSession(byte[] dkId, byte[] vehicleId, String authType) {
        // When no AuthenticatorManager was given at construction, the credential API from
        // KPPService is used instead.
        AuthenticatorManager api = authenticators != null ? authenticators : KPPService.getCredentialApi(owner);
        // A null or empty authType means SEAMLESS. Any other value must match an enum name
        // exactly, or valueOf throws IllegalArgumentException.
        UAuthApi.AuthenticatorType type = TextUtils.isEmpty(authType) ? UAuthApi.AuthenticatorType.SEAMLESS
                : UAuthApi.AuthenticatorType.valueOf(authType);
        // The challenge is dkId followed by vehicleId. For example, a 16-byte dkId and an 8-byte
        // vehicleId give 24 bytes, with vehicleId starting at index 16. A null array throws
        // NullPointerException.
        byte[] challenge = new byte[dkId.length + vehicleId.length];
        System.arraycopy(dkId, 0, challenge, 0, dkId.length);
        System.arraycopy(vehicleId, 0, challenge, dkId.length, vehicleId.length);
        // BuildSkSuccessHandler and then BuildSkLogHandler run only if the authentication step
        // succeeds.
        return new AsyncResult<Void>(new AuthenticateTask(this, api, challenge, type))
                .continueOnSuccess(new BuildSkSuccessHandler(this))
                .continueOnSuccess(new BuildSkLogHandler(this));
    }

    public AsyncResult<Void> buildOperation(String vin, BleConnector connector, String authType) {
        // Uses the dkId and vehicleId the engine holds, so sendSkEnd must already have set
        // vehicleId.
        return buildSecureSession(dkId, vehicleId, authType);
    }

    /** Takes the authenticator's result for the session. */
    public AsyncResult<Void> proceed(String token) {
        if (session == null) {
            return AsyncResult.forError(new KPPException(7015001, "Ble not connect"));
        }
        session.token = token;
        return new NoOpStepFactory().step();
    }

    /**
     * Once this flag is set, sessionReady sends parked operation data directly instead of building
     * the operation first.
     */
    public void onSkBuilt() {
        state.setSecureSession(true);
    }

    /** Sends one operation in the secure session; the result holds the car's plain answer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AsyncResult<Void> startSecureOp(byte[] data) {
        try {
            AsyncResult<byte[]> answer = request(OPERATION_TYPE, DkfBase.reqVehicleOp(data));
            // This is the channel's own timer, read after the request went out; onOperationTimeout
            // cancels and runs it.
            operationTimer = connector.currentChannel() == null ? null : connector.currentChannel().timer;
            owner.postDelayedOperationStart();
            // On the car's reply, the last queued delayed task is removed, and rspVehicleOp turns
            // the reply into the plain answer.
            return (AsyncResult) answer.continueWith(reply -> {
                handler.removeCallbacks(pendingTask);
                return DkfBase.rspVehicleOp((byte[]) reply);
            });
        } catch (Exception e) {
            return AsyncResult.forError(e);
        }
    }

    /** Hands the car's plain answer to the caller of the operation. */
    public void handleResponse(byte[] answer) throws RemoteException {
        // The operation flag is cleared before the callback runs, so it stays cleared even if the
        // callback throws RemoteException.
        finishOperation();
        if (operationCallback != null) {
            operationCallback.onReceive(answer);
        }
    }

    /** The car gave no answer in time: the operation fails with 7014001. */
    public void onOperationTimeout() {
        TimeoutTimer timer = operationTimer;
        // Acts only while an operation is in flight and its timer is still live. Cancelling first
        // keeps the timer from firing a second time.
        if (state.isHasOperation() && timer != null && !timer.cancelled) {
            timer.cancel();
            BlePacketChannel channel = connector.currentChannel();
            if (channel != null) {
                // Dropping the pending request means a late answer from the car is no longer
                // matched to this operation.
                channel.removePendingRequest(OPERATION_TYPE);
            }
            // Runs the timer's task at once, as if the timeout had fired.
            timer.task.run();
        }
    }

    AsyncResult<byte[]> request(int type, byte[] payload) {
        BlePacketChannel channel = connector.currentChannel();
        // Without a channel the request fails at once with 7015001, and no timer is created.
        if (channel == null) {
            return AsyncResult.forError(new KPPException(7015001, "Ble not connect"));
        }
        TimeoutTimer timer = new TimeoutTimer(handler);
        AsyncResult<byte[]> answer = channel.requestResponse(type, payload, 100L, timer);
        // The timer is wired to the answer and given its task before start, so it never fires
        // without a task to run.
        timer.dataCallback = answer;
        timer.task = new NoResponseTimeoutTask(null, timer);
        timer.start();
        return answer;
    }

    @Override
    public void buildToSkBeginSuccess() {
        // Both session success callbacks end in sessionReady.
        sessionReady();
    }

    @Override
    public void buildSecureSessionSuccess() {
        sessionReady();
    }

    private void sessionReady() {
        state.setBuildingSecureSession(false);
        notifyBleEvent(vin, BleEventInterface.State.BUILD_SECURE_SESSION_SUCCESS, null);
        connector.onSessionReady(vin);
        // takeOperationData clears the parked bytes, so a second success finds nothing to replay.
        byte[] parked = state.takeOperationData();
        // Parked data is replayed only while an operation is still flagged.
        if (parked != null && state.isHasOperation()) {
            OperationContext context = new OperationContext(this, operationCallback);
            // With the secure-session flag set, the data is sent directly. Otherwise
            // buildOperation authenticates first, and OperateCallback receives the parked data
            // when it finishes.
            if (state.hasSecureSession()) {
                startSecureOp(parked).continueWith(new BuildOperationSuccessHandler(context), new OperationFailureHandler(context));
            } else {
                buildOperation(vin, connector, getAuthType()).onFinish(new OperateCallback(this, parked, operationCallback));
            }
        }
    }

    private void onSessionFailure(KPPException e) {
        state.setBuildingSecureSession(false);
        // The session is torn down before anyone is notified, so listeners see a clean state.
        resetSession();
        notifyBleEvent(vin, BleEventInterface.State.BUILD_SECURE_SESSION_FAILURE, e);
        connector.onSessionFailure(vin, e);
        // Parked operation data is discarded, and its caller gets the same exception that ended
        // the session.
        if (state.takeOperationData() != null) {
            state.setHasOperation(false);
            fail(e);
        }
    }

    public void send(byte[] data) {
        startSecureOp(data).continueWith(new SendDataSuccessHandler(this));
    }

    public void onError(KPPException e) {
        fail(e);
    }

    /** Reports an operation failure to the caller of operateCar. */
    public void fail(KPPException e) {
        // A RemoteException from the caller is swallowed, so reporting a failure never throws;
        // with no callback, nothing is reported.
        try {
            if (operationCallback != null) {
                operationCallback.onError(e);
            }
        } catch (RemoteException ignored) {
        }
    }

    public void abort() {
        // The flag is cleared before reporting 9002003 "Operate failed".
        state.setHasOperation(false);
        fail(new KPPException(9002003, "Operate failed"));
    }

    /** A calibration packet did not get through. */
    public void handleOpenGateFailure() {
        connector.failCalibration(new KPPException(9002003, "calibrate failed"));
    }

    public void handleClosedGateFailure() {
        // Reported as 1001002 "sdk not login", not as a calibration failure.
        connector.failCalibration(new KPPException(1001002, "sdk not login"));
    }

    /** The keep-alive in the secure session; the car's answer is its status. */
    public void heartbeat() {
        // The keep-alive is sent only while a session exists, using the operation packet type;
        // rspHeart parses the car's answer.
        if (session != null) {
            request(OPERATION_TYPE, DkfBase.reqKeepHeart()).continueWith(answer -> DkfBase.rspHeart((byte[]) answer));
        }
    }

    public void finishOperation() {
        state.setHasOperation(false);
    }

    public void notifyBleEvent(String id, BleEventInterface.State state, KPPException e) {
        owner.onBleEvent(id, state, e);
    }

    public void notifyFailure(KPPException e) {
        fail(e);
    }

    /** What the engine knows of a car's key: its BLE name. */
    public static class KeyInfo {
        public final String bleName;

        public KeyInfo(String bleName) {
            this.bleName = bleName;
        }
    }

    /** The secure session with the car. */
    public static class Session {
        public String token;
    }

    /** The engine's flags for the vehicle and the operation in flight. */
    public static class OperationState {
        /**
         * Each flag is volatile, so a value written on one thread is seen by the others.
         */
        private volatile boolean vehicleInit;
        private volatile boolean hasOperation;
        private volatile boolean buildingSecureSession;
        private volatile boolean skEndReady;
        private volatile boolean secureSession;
        /**
         * Parked by setOperationData and handed out once by takeOperationData.
         */
        private volatile byte[] operationData;

        public boolean isVehicleInit() {
            return vehicleInit;
        }

        public void setVehicleInit(boolean value) {
            vehicleInit = value;
        }

        public boolean isHasOperation() {
            return hasOperation;
        }

        public void setHasOperation(boolean value) {
            hasOperation = value;
        }

        public boolean isBuildingSecureSession() {
            return buildingSecureSession;
        }

        public void setBuildingSecureSession(boolean value) {
            buildingSecureSession = value;
        }

        public boolean isSkEndReady() {
            return skEndReady;
        }

        public void setSkEndReady(boolean value) {
            skEndReady = value;
        }

        public boolean hasSecureSession() {
            return secureSession;
        }

        void setSecureSession(boolean value) {
            secureSession = value;
        }

        public void setOperationData(byte[] data) {
            operationData = data;
        }

        /**
         * Reading and clearing happen in one synchronized step, so two concurrent takers never
         * both get the same data.
         */
        synchronized byte[] takeOperationData() {
            byte[] data = operationData;
            operationData = null;
            return data;
        }
    }
}
