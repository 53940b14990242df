/*
 * Implements the remote service binder that client apps call. Each method reads or updates state
 * on the owning KPPService and forwards to its auth manager, BLE connector, session timer, core,
 * stores or service methods. Connect and operation calls need the task queue open, which init sets
 * up, and the auth gate open. Otherwise they log the problem and report a login error. Results go
 * back through remote listener objects, and many methods swallow RemoteExceptions thrown by those
 * listeners.
 */
package app.kpp.service.bridge;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;
import com.fennetix.uauth.RemoteAuthenticatorType;
import com.fennetix.uauth.UAuthApi;

import java.util.Arrays;
import java.util.LinkedHashSet;

import app.common.util.prefs.AppUtils;
import app.kpp.async.AsyncResult;
import app.kpp.auth.AuthFlow;
import app.kpp.auth.AuthResult;
import app.auth.remote.AuthenticatorManager;
import app.ble.util.HexCodec;
import kpp.callback.ActionCallback;
import app.kpp.service.BleCallback;
import kpp.callback.RemoteBleOtaStatusCallback;
import kpp.callback.RemoteCalibrationCallback;
import kpp.callback.RemoteCarOperationCallback;
import kpp.callback.RemoteConnectCallback;
import kpp.callback.RemoteDisconnectCallback;
import kpp.callback.RemoteDKDInterface;
import app.kpp.service.DigitalKeyListener;
import kpp.callback.DkAuthCallback;
import kpp.callback.DkListCallback;
import kpp.callback.DkListRequester;
import app.kpp.service.EventListener;
import kpp.callback.LogSettings;
import kpp.callback.LoginListener;
import app.kpp.service.PreInstructionListener;
import kpp.callback.RemoteService;
import kpp.callback.ResultCallback;
import kpp.callback.RevokeCallback;
import kpp.callback.SessionResult;
import kpp.callback.RemoteTrustedCertListCallback;
import app.kpp.service.ShareListener;
import dorletec.AuthManager;
import dorletec.BleConnector;
import dorletec.CalibrationDownloadAdapter;
import dorletec.InstructionCallback;
import dorletec.KppCore;
import dorletec.KppLogger;
import app.kpp.service.core.OperateCallback;
import app.kpp.service.core.SecureSessionFailure;
import app.kpp.service.core.SecureSessionSuccess;
import dorletec.SessionTimer;
import dorletec.AuthenticatorInitTask;
import app.kpp.service.core.listener.EventListenerAdapter;
import sdk.kpp.remote.storage.CertificateStorage;

public class KppServiceStub extends RemoteService.Stub {
    public final KPPService service;

    public KppServiceStub(KPPService service) {
        this.service = service;
    }

    @Override
    public void authenticate(AuthResult authResult, SessionResult listener) {
        // A new AuthFlow is built when no credential API exists yet or when the caller supplies an
        // AuthResult. A null AuthResult with an existing API reuses that API.
        if (KPPService.getCredentialApi(service) == null || authResult != null) {
            AuthFlow flow = new AuthFlow(authResult, KPPService.getScanner(service));
            KPPService.passFlow(service, flow);
            KPPService.setCredentialApi(service, flow.authenticators);
        }

        AuthManager am = service.auth;
        AuthenticatorManager authApi = KPPService.getCredentialApi(service);
        AsyncResult<Void> authReady;
        // When the gate is closed, the credential API is stored directly and the chain completes
        // at once. When it is open, an AuthenticatorInitTask runs first.
        if (!am.isGateOpen()) {
            am.dkdService = authApi;
            authReady = AsyncResult.of(null);
        } else {
            authReady = new AsyncResult<>(new AuthenticatorInitTask(am, authApi));
        }

        // Both branches end in SessionStartCallback on success or in AuthFailureCallback, which
        // reports code 1001001, on failure.
        authReady.then(new SessionStartCallback(this, listener), new AuthFailureCallback(this, listener));
    }

    @Override
    public boolean removeUserBind(RemoteAuthenticatorType authType) throws RemoteException {
        AuthManager am = service.auth;
        UAuthApi.AuthenticatorType authenticatorType = authType.getAuthenticatorType();
        // Uses the auth manager's dkdService, which authenticate sets directly when the gate is
        // closed; the constant 2 is passed through as given.
        boolean ret = am.dkdService.removeCredentialBinding(authenticatorType, 2);
        return ret;
    }

    @Override
    public void dispatchOperation(String deviceId, String vehiclePublicKey, String operationData) throws RemoteException {
        // Without an open task queue the call is only logged, and no event reaches the caller.
        if (!service.taskQueue.isOpen()) {
            service.kppLog.logErrorMessage(KPPService.TAG, "sdk not init");
            return;
        }

        if (service.auth.isGateOpen()) {
            // userId + 1 is string concatenation. For user id "A7" the resume ids are "A71", "A72"
            // and "A73"; any other id, including "A7" itself, starts a new operation.
            String userId = service.connector.getUserId();
            // ids made of the user id with suffix 1, 2 or 3 take the resume path
            if (deviceId.equals(userId + 1) || deviceId.equals(userId + 2) || deviceId.equals(userId + 3)) {
                service.connector.resumeOperation(deviceId, vehiclePublicKey, operationData);
            } else {
                service.connector.startOperation(deviceId, vehiclePublicKey, operationData);
            }

            return;
        }

        service.kppLog.logErrorMessage(KPPService.TAG, "dkd not init");
        // When the queue is open but the gate is closed, the failure goes out as a CONNECT_FAIL
        // BLE event with code 1001002.
        service.onBleEvent(deviceId, BleEventInterface.State.CONNECT_FAIL, new KPPException(1001002, "sdk not login"));
    }

    @Override
    public void setAutoConnect(boolean enabled) throws RemoteException {
        // commit writes synchronously. Any exception, including a null store before init, is
        // swallowed, so the remote caller never sees an error.
        try {
            SharedPreferences prefs = service.store.prefs;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("autoConnect", enabled);
            editor.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void saveAutoConnectList(String[] vinList) throws RemoteException {
        try {
            CertificateStorage store = service.store;
            // The LinkedHashSet drops duplicate VINs: ["V1","V1","V2"] is stored as {V1, V2}. A
            // null array throws inside the try and is ignored.
            LinkedHashSet<String> vins = new LinkedHashSet<>(Arrays.asList(vinList));
            SharedPreferences prefs = store.prefs;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("autoConnectList", vins);
            editor.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void setLogImpl(LogSettings listener) {
        service.setLogSettings(listener);
    }

    @Override
    public void setConnectListener(RemoteDKDInterface listener) {
        service.setCallback(listener);
    }

    @Override
    public void updateDkList(DkListCallback listener) {
        service.updateDkList(listener);
    }

    @Override
    public void checkVehicleVersion(String vin, RemoteBleOtaStatusCallback listener) throws RemoteException {
        service.connector.removeOtaCallback(vin, listener);
    }

    @Override
    public void setForwardInstructionImpl(PreInstructionListener listener) throws RemoteException {
        // Stores the app's pre-instruction listener and creates the handler on the timer thread's
        // looper the first time. The timer runnable is then restarted: any pending post is removed
        // and a new one is scheduled 600000 ms (ten minutes) ahead.
        SessionTimer timer = service.timer;
        timer.preInstruction = listener;

        if (timer.handler == null) {
            if (timer.handler == null) {
                timer.handler = new Handler(timer.thread.getLooper());
            }
        } else {
            timer.handler.removeCallbacks(timer.runnable);
        }

        try {
            // A null listener is logged and leaves any earlier InstructionCallback in place; the
            // runnable is still rescheduled.
            if (timer.preInstruction == null) {
                timer.service.kppLog.logErrorMessage(SessionTimer.TAG, "PreInstructionInterface is not implemented");
            } else {
                timer.callback = new InstructionCallback(timer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        timer.handler.postDelayed(timer.runnable, 600000L);
    }

    @Override
    public void initBle(BleCallback callback) {
        service.connector.setBleCallback(service.getApplication(), callback);
    }

    @Override
    public void close() throws RemoteException {
        KPPService.resetAndDeinit(service);
    }

    @Override
    public void setAuthenticator(RemoteAuthenticatorType authType, boolean bTrusted, ActionCallback listener) throws RemoteException {
        service.updateCredential(KPPService.getCredentialApi(service), authType.getAuthenticatorType(), bTrusted, listener);
    }

    @Override
    public void shareDk(String deviceName, long startTime, long endTime, long registerCount, String signCert, int bindingCode, int driveTimes, ShareListener listener) throws RemoteException {
        service.share(service.getApplication(), deviceName, startTime, endTime, registerCount, signCert, bindingCode, driveTimes, listener);
    }

    @Override
    public void setUpdateDkListImpl(DkListRequester requester) {
        service.vehicleState.certRequester = requester;
    }

    @Override
    public void updateVehicleImage(String key, RemoteBleOtaStatusCallback option) throws RemoteException {
        service.connector.setOtaCallback(key, option);
    }

    @Override
    public void calibrate(int requestType, RemoteCalibrationCallback callback) throws RemoteException {
        service.connector.setCalibrationCallback(requestType, callback);
    }

    @Override
    public void setDigitalKeyListener(DigitalKeyListener listener) throws RemoteException {
        BleConnector conn = service.connector;
        conn.digitalKeyListener = listener;

        try {
            // The new listener gets the connector's last state at once. Only RemoteException is
            // caught, so a null listener throws here.
            listener.onState(conn.lastState);
        } catch (RemoteException e) {
        }
    }

    @Override
    public void setTrustedCertList(String[] certificateList, RemoteTrustedCertListCallback listener) throws RemoteException {
        try {
            // Only KPPException is caught. A RemoteException from listener.onSuccess goes back to
            // the binder caller, and the success log line is skipped.
            KPPService.installCertsOf(service, certificateList);
            listener.onSuccess();
            service.kppLog.logDebugMessage(KPPService.TAG, "set trusted certList success");
        } catch (KPPException e) {
            service.kppLog.logErrorMessage(KPPService.TAG, e.getDescription());
            listener.onFailure(e);
            service.kppLog.logErrorMessage(KPPService.TAG, "set trusted certList fail" + e.getDescription());
        }
    }

    @Override
    public boolean isInit() throws RemoteException {
        // Reports the auth gate state, not task-queue readiness. getSecureSession reports whether
        // the core is running.
        return service.auth.isGateOpen();
    }

    @Override
    public void updateInstructionList(DkAuthCallback listener) throws RemoteException {
        SessionTimer timer = service.timer;
        // The callback is stored first. The fetch below runs only after setForwardInstructionImpl
        // has supplied both the listener and its InstructionCallback.
        timer.setAuthCallback(listener);
        // The pending instructions are fetched through the app; InstructionCallback takes the answer.
        if (timer.preInstruction != null && timer.callback != null) {
            timer.preInstruction.getInstructionList(service.connector.getUserId(), timer.callback);
        }
    }

    @Override
    public boolean getSecureSession() throws RemoteException {
        // Returns false without throwing while the core is still null.
        return service.core != null && service.core.isRunning();
    }

    @Override
    public void login(String username, String password, LoginListener listener) throws RemoteException {
        service.login(service.getApplicationContext(), username, password, listener);
    }

    @Override
    public void cleanUserData(String selectedDevice) throws RemoteException {
        service.syncScenes(selectedDevice);
    }

    @Override
    public void setBleEventImpl(EventListener listener) {
        service.connector.eventListener = new EventListenerAdapter(listener);
    }

    @Override
    public void connectCar(String vin, RemoteConnectCallback listener) {
        // Uses the same gates as dispatchOperation. When the gate is closed, the listener also
        // gets onConnectError with code 1001002 before the CONNECT_FAIL event.
        if (!service.taskQueue.isOpen()) {
            service.kppLog.logErrorMessage(KPPService.TAG, "sdk not init");
            return;
        }

        if (service.auth.isGateOpen()) {
            service.connector.connect(vin, listener);
            return;
        }

        String errorInfo = "dkd not init";
        service.kppLog.logErrorMessage(KPPService.TAG, errorInfo);

        // The listener may be null. Any exception it throws is ignored, so the BLE event below is
        // still sent.
        if (listener != null) {
            try {
                listener.onConnectError(new KPPException(1001002, "sdk not login"));
            } catch (Exception ignored) {
            }
        }

        service.onBleEvent(vin, BleEventInterface.State.CONNECT_FAIL, new KPPException(1001002, "sdk not login"));
    }

    @Override
    public void setDeviceCallback(String vin, ResultCallback callback) {
        service.connector.setResultCallback(vin, callback);
    }

    @Override
    public boolean isBluetoothEnabled() {
        return service.connector.isBluetoothEnabled(service.getApplication());
    }

    @Override
    public boolean isLocationEnabled() {
        return service.connector.isLocationEnabled(service.getApplication());
    }

    @Override
    public boolean isUserBind(RemoteAuthenticatorType authType) throws RemoteException {
        AuthManager am = service.auth;
        UAuthApi.AuthenticatorType authenticatorType = authType.getAuthenticatorType();
        // Mirrors removeUserBind: the same dkdService and the same constant 2.
        boolean ret = am.dkdService.isCredentialBound(authenticatorType, 2);
        return ret;
    }

    @Override
    public void operateCar(byte[] data, RemoteCarOperationCallback callback) throws RemoteException {
        KppCore core = service.core;
        // The callback is stored on the core before the checks, so it is set even when a check
        // fails.
        core.operationCallback = callback;

        // Checks run in order and the first match fails the call: the vehicle-init state, a
        // missing user id or session (7015001), then an unfinished operation (9001004). Only after
        // all of them pass is the operation flag set.
        if (core.state.isVehicleInit()) {
            core.fail(new KPPException(10006001, "Vehicle is not init"));
        } else if (TextUtils.isEmpty(AppUtils.getUserId()) || core.session == null) {
            core.fail(new KPPException(7015001, "Ble not connect"));
        } else if (core.state.isHasOperation()) {
            core.fail(new KPPException(9001004, "Last operation is not finished"));
        } else {
            core.state.setHasOperation(true);

            // While a secure session is being built, the data is parked on the state and no
            // callback is made here.
            if (core.state.isBuildingSecureSession()) {
                Log.d("DorleTecManager", "building secure session");
                core.state.setOperationData(data);
            } else if (core.state.isSkEndReady()) {
                String auth = core.owner.readAuthType();
                // The operation is built for the core's VIN and connector with the stored auth
                // type. OperateCallback receives the data when that build finishes.
                core.buildOperation(core.vin, core.connector, auth)
                        .onFinish(new OperateCallback(core, data, callback));
            } else {
                KppLogger logger = core.owner.kppLog;
                StringBuilder sb = new StringBuilder();
                sb.append("Start operateCar:");
                String hex = HexCodec.encode(data);
                sb.append(hex);
                String msg = sb.toString();
                if (logger.enabled) {
                    logger.logInterface.logDebugMessage("DorleTecManager", msg);
                }

                // An existing secure session runs the operation, and its result goes to
                // SecureSessionSuccess or SecureSessionFailure. Without a session the core aborts.
                if (core.state.hasSecureSession()) {
                    AsyncResult<Void> res = core.startSecureOp(data);
                    res.then(
                            new SecureSessionSuccess(core, callback),
                            new SecureSessionFailure(core, callback)
                    );
                } else {
                    core.abort();
                }
            }
        }
    }

    @Override
    public void revokeDk(String vin, int resendWait, RevokeCallback listener) throws RemoteException {
        service.revoke(service.getApplication(), vin, resendWait, listener);
    }

    @Override
    public String getConnectedCar() throws RemoteException {
        // Returns the connector's user id, the same value dispatchOperation uses as the base for
        // resume ids.
        return service.connector.getUserId();
    }

    @Override
    public String getDeviceId() throws RemoteException {
        try {
            // Reads the id from the native library on every call, unlike init, which prefers the
            // stored device_id. Returns null if the native call throws.
            byte[] deviceIdBytes = DkfBase.deviceIdGet();
            return new String(deviceIdBytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void disconnectCar(String vin, RemoteDisconnectCallback listener) throws RemoteException {
        service.connector.disconnect(vin, listener);
    }

    @Override
    public boolean startBle() throws RemoteException {
        return service.connector.startBle();
    }

    @Override
    public boolean stopBle() throws RemoteException {
        return service.connector.stopBle();
    }

    @Override
    public void verifyVehicleImage() throws RemoteException {
        service.connector.verifyVehicleImage();
    }

    @Override
    public void setDownloadCalibrationDataImpl(CalibrationDownloadAdapter downloader) throws RemoteException {
        service.connector.calibrationDownloader = downloader;
    }

    @Override
    public void disconnectAll() throws RemoteException {
        service.connector.disconnect();
    }

    @Override
    public void logout() throws RemoteException {
        KPPService.resetSessionOf(service);
    }
}
