/*
 * Runs a bound Android service that owns one digital-key session: the BLE connector, session
 * timer, auth manager, key core and the per-user certificate and DKD stores. Callers reach it
 * through the KppServiceStub returned from onBind and drive login, credential binding, revoke,
 * share, DK list updates and certificate install. Login stores the user's identity, then runs the
 * auth manager's init through its gate and chains device lookup, device id save and the login
 * callback. Revoke and share pick an authenticator type, advance one shared persisted DKCount, and
 * send a JSON request through credentialApi.authenticate. Most fields are public and filled in
 * elsewhere (core, store, dkdStore, keyStore, connector), and the static accessors let
 * collaborators read and set them.
 */
package com.fennetix.kppsdkv2.service;

import app.auth.remote.AuthenticatorManager;
import app.auth.remote.AuthenticatorManagerImpl;
import app.kpp.service.bridge.AndroidLogger;
import app.kpp.service.bridge.DeviceIdSaveCallback;
import app.kpp.service.bridge.DeviceLookupCallback;
import app.kpp.service.bridge.InitSequence;
import app.kpp.service.bridge.KppServiceStub;
import app.kpp.service.bridge.LogForwarder;
import app.kpp.service.bridge.LoginCallback;
import app.kpp.service.bridge.AuthenticatorCallback;
import app.kpp.service.bridge.AuthSuccessCallback;
import app.kpp.service.bridge.RevokeRequestCallback;
import app.kpp.service.bridge.ShareCallback;
import dorletec.AuthManager;
import dorletec.BleConnector;
import dorletec.DkfRequestHelper;
import dorletec.DkListManager;
import dorletec.GlobalLog;
import dorletec.InitTask;
import dorletec.KppCore;
import dorletec.KppLogger;
import dorletec.OperationTimeoutTask;
import dorletec.SessionTimer;
import dorletec.EventListener;
import dorletec.VoidCompletionAdapter;
import sdk.kpp.remote.core.log.LogAdapter;
import sdk.kpp.remote.core.store.DkdEntry;
import sdk.kpp.remote.core.store.DkdStore;
import app.ble.util.HexCodec;
import app.ble.util.LogBridgeHolder;
import app.common.util.prefs.AppUtils;
import app.telteno.AppUtils2;
import kpp.callback.ActionCallback;
import kpp.callback.RemoteDKDInterface;
import kpp.callback.DkAuthCallback;
import kpp.callback.DkListCallback;
import kpp.callback.LogHolder;
import kpp.callback.LogSettings;
import kpp.callback.LoginListener;
import kpp.callback.RevokeCallback;
import kpp.callback.ResultCallback;
import kpp.callback.SessionResult;
import app.kpp.service.ShareListener;
import sdk.kpp.remote.storage.CertificateStorage;
import app.kpp.async.WorkerTask;
import app.kpp.keys.FlowHolder;
import app.kpp.keys.KeyStore2;
import app.kpp.async.AsyncResult;
import app.kpp.async.Gate;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.dkfjava.utils.KppException;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.callback.LogInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.UAuthApi.AuthenticatorType;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class KPPService extends Service {

    public static final String TAG = "KPPService";

    /**
     * May stay null. resetSession and onDestroy check for null, but forwardBleState, disconnectBle
     * and onBleEvent dereference it directly, so they need it assigned first.
     */
    public BleConnector connector;

    /**
     * Built during field initialisation with a reference to this service, before the constructor
     * body runs.
     */
    public SessionTimer timer = new SessionTimer(this);

    public AuthManager auth = new AuthManager();
    /**
     * Created on demand by ensureCore and dropped by releaseCore. Most delegating methods below
     * use it without a null check, so isCoreAlive and isCoreReady are the only core calls that
     * survive an unset core.
     */
    public KppCore core;
    /**
     * Per-user storage that the methods read for the "DKCount" counter, the "auth_type"
     * preference, the DK list and DKD cert ids.
     */
    public CertificateStorage store;
    public KppLogger kppLog;

    public DkListManager vehicleState;
    public RemoteDKDInterface callback;

    /**
     * Explicitly null after construction until setCredentialApi assigns it. login copies it into
     * auth.dkdService, ensureCore passes it to a new KppCore, and revoke and share call
     * authenticate on it.
     */
    public AuthenticatorManager credentialApi;
    public String vin;
    public String authType;

    /**
     * Built in onCreate from the application context. It is separate from credentialApi.
     */
    public AuthenticatorManager scanner;
    /**
     * Starts out wrapping the static AndroidLogger. setLogSettings later points its delegate at
     * the replacement KppLogger.
     */
    public final LogHolder<LogInterface> logHolder;
    /**
     * In-memory copy of the persisted "DKCount" value. revoke and share re-read it from prefs
     * before each increment, so a stale value here is never reused.
     */
    public int dkCount;
    public String userId;
    public String mobile;

    public DkdStore dkdStore;
    public KeyStore2 keyStore;

    /**
     * Static, so every service instance starts from the same Android-backed logger until
     * setLogSettings is called.
     */
    public static final LogInterface logger = new AndroidLogger();

    /**
     * Created once per service instance, and onBind hands this same binder to every client.
     */
    public final Binder binder;

    public final Gate taskQueue;

    public KPPService() {
        super();
        this.kppLog = new KppLogger(logger);
        this.logHolder = new LogHolder<>(logger);
        this.credentialApi = null;
        this.dkCount = 0;
        // The stub gets a reference to this service, so its calls land on the public methods
        // below.
        this.binder = new KppServiceStub(this);
        this.taskQueue = new Gate();
    }

    /**
     * Clears the user identity both in memory and in AppUtils, resets the connector and releases
     * its current device with no result callback. It then closes the auth gate and cancels any
     * pending session timeout. syncScenes and resetAndDeinit both start from this reset.
     */
    public final void resetSession() {
        userId = null;
        mobile = null;
        AppUtils.put("userId", null);
        AppUtils.put("mobile", null);
        if (this.connector != null) {
            this.connector.reset(getApplication());
        }
        // currentDevice is read again after reset, so a device is released only if the connector
        // still reports one at that point.
        if (this.connector != null && this.connector.currentDevice() != null) {
            BleConnector bleConnector = this.connector;
            bleConnector.release(bleConnector.currentDevice(), (ResultCallback) null);
        }
        // Closes the same gate that login uses to enqueue the auth init.
        this.auth.gate.setOpen(false);
        SessionTimer sessionTimer = this.timer;
        Handler handler = sessionTimer.handler;
        // The handler and timeoutTask are both checked because neither has to exist when no
        // timeout was ever scheduled.
        if (handler != null) {
            Runnable timeoutTask = sessionTimer.timeoutTask;
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
            }
        }
    }

    /**
     * Expects Base64 DER certificates ordered from the leaf first to the root last. Three stages
     * each map to their own KPPException code: parsing (1002001), chain signature and date checks
     * (1002002), and native install (1002003). The method returns true or throws, never false.
     */
    public final boolean installCertificates(final String[] certs)
            throws KPPException {

        X509Certificate[] certChain = new X509Certificate[certs.length];

        try {
            for (int i = 0; i < certs.length; i++) {
                // A new X.509 factory is fetched on each pass. Any decode or parse error,
                // including bad Base64, falls into the single catch below.
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cert = (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(Base64.decode(certs[i], Base64.DEFAULT)));
                certChain[i] = cert;
            }
            kppLog.logDebugMessage(TAG, "Cert list trust success!");
        } catch (Exception e) {
            kppLog.logDebugMessage(TAG, "Cert list trust fail!" + e.getMessage());
            throw new KPPException(1002001, "root ca invalid");
        }

        try {
            // Each certificate is verified with the key of the one after it. For three
            // certificates, index 1 is checked against index 2's key, then index 0 against index
            // 1's. The last certificate is only ever used as a signer and is never verified or
            // date-checked itself. With a single certificate the loop does not run at all.
            for (int i = certChain.length - 2; i >= 0; i--) {
                certChain[i].verify(certChain[i + 1].getPublicKey());
                // Checked against the current clock, so an expired or not-yet-valid certificate
                // anywhere before the last one fails with code 1002002.
                certChain[i].checkValidity(new Date());
            }
        } catch (Exception e) {
            kppLog.logDebugMessage(TAG, "Cert list trust fail!" + e.getMessage());
            throw new KPPException(1002002, "root ca invalid");
        }

        try {
            // Only the leaf's encoded public key reaches the native layer. With an empty array
            // both loops are skipped and this index throws ArrayIndexOutOfBoundsException, which
            // the KppException catch does not handle.
            DkfBase.kssInstall(certChain[0].getPublicKey().getEncoded());
            kppLog.logInfoMessage(TAG, "Native install kss cert success");
            return true;
        } catch (KppException e) {
            kppLog.logErrorMessage(TAG, "Native install kss cert fail with code:" + e.getCode()
                    + "\t" + e.getMessage());
            throw new KPPException(1002003, "root ca invalid");
        }
    }

    public final void startSession(SessionResult session) {
        // Returns at once. The AsyncResult built around InitSequence is not kept, so the caller
        // gets no handle on the session start.
        new AsyncResult<>(new InitSequence(this, session));
    }

    /**
     * The catch also covers an unset core, so this returns false instead of throwing a
     * NullPointerException.
     */
    public boolean isCoreAlive() {
        try {
            return this.core.isActive();
        } catch (Exception e) {
            return false;
        }
    }

    /*
    ### 对外公开方法
    */

    public void addTask(WorkerTask task) {
        // Needs keyStore to have been set through setKeyStore.
        this.keyStore.add(task);
    }

    public void queueTask(String vin) {
        this.timer.enqueue(vin);
    }

    public void setCallback(RemoteDKDInterface callback) {
        this.callback = callback;
    }

    /**
     * Clears only the timer's event listener, not the callback field assigned by setCallback.
     */
    public void clearCallback() {
        SessionTimer sessionTimer = this.timer;
        if (sessionTimer != null) {
            sessionTimer.listener = null;
        }
    }

    public void setCoreFlag(boolean flag) {
        this.core.enabled = flag;
    }

    /**
     * persist runs after every change, so the stored copy follows the in-memory entries keyed by
     * DKD hash.
     */
    public void saveDkd(String dkdHash, String key, String dkdFile) {
        DkdStore dkdStoreObj = this.dkdStore;
        dkdStoreObj.entries.put(dkdHash, new DkdEntry(key, dkdFile));
        dkdStoreObj.persist();
    }

    /**
     * Any failure, including an unset store, is logged and turned into a null return.
     */
    public String getDkdHash(String vin) {
        try {
            return this.store.getDkdCertId(vin);
        } catch (Exception e) {
            this.kppLog.logErrorMessage(TAG, "Get dkd hash failed" + e.getMessage());
            return null;
        }
    }

    public boolean hasDkd(String dkdHash) {
        return this.dkdStore.entries.containsKey(dkdHash);
    }

    public void removeDkd(String dkdHash) {
        DkdStore dkdStoreObj = this.dkdStore;
        dkdStoreObj.entries.remove(dkdHash);
        dkdStoreObj.persist();
    }

    public void clearSessionCache() {
        this.keyStore.cache.values.clear();
    }

    public void clearPending() {
        // Drops the auth callback held by the session timer.
        this.timer.setAuthCallback((DkAuthCallback) null);
    }

    public void postDelayedOperationStart() {
        KppCore coreObj = this.core;
        // Queues an OperationTimeoutTask built with 5000L on the core's own task queue, not on
        // this service's taskQueue.
        coreObj.taskQueue.execute(new OperationTimeoutTask(coreObj, 5000L));
    }

    /**
     * Resets the timer's and the core's counters together, so both restart from zero at the same
     * time.
     */
    public void clearCounters() {
        SessionTimer sessionObj = this.timer;
        sessionObj.counter = 0;
        KppCore coreObj = this.core;
        coreObj.counter = 0;
    }

    public void resetGateState() {
        this.core.gateCount = 0;
    }

    public boolean isCoreReady() {
        try {
            return this.core.isReady();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike isCoreAlive, this has no try block, so it throws when core is null.
     */
    public boolean isSessionActive() {
        return this.core.isActive();
    }

    /**
     * Safe to call with no core, but it keeps the reference. Call releaseCore afterwards if
     * ensureCore should build a fresh one.
     */
    public void shutdownCore() {
        KppCore coreObj = this.core;
        if (coreObj != null) {
            coreObj.shutdown();
        }
    }

    public void releaseCore() {
        this.core = null;
    }

    /**
     * Builds a core only when none exists. It reads credentialApi and auth at this moment, so set
     * them before the first call.
     */
    public void ensureCore() {
        if (this.core != null) {

        } else {
            this.core = new KppCore(this, this.credentialApi, new DkfRequestHelper(this.auth));
        }
    }

    public void dispatchBytes(byte[] data) {
        this.timer.onData(data);
    }

    public void sendData(byte[] data) {
        this.core.send(data);
    }

    public void onCoreError(KPPException error) {
        this.core.onError(error);
    }

    public void forwardBleState(String id, BleEventInterface.State state, boolean flag) {
        this.connector.notifyState(id, state, flag);
    }

    public void flushQueue() {
        this.timer.flushQueue();
    }

    public void disconnectBle() {
        this.connector.disconnect();
    }

    public void setBuildingSession(boolean flag) {
        KppCore coreObj = this.core;
        coreObj.state.setBuildingSecureSession(flag);
    }

    public void notifyError(KPPException error) {
        this.vehicleState.notifyFailure(error);
    }

    /**
     * Gives the timer and the core one shared listener. The core must already exist, or the second
     * assignment throws after the timer is updated.
     */
    public void setEventListener(EventListener listener) {
        this.timer.listener = listener;
        this.core.eventListener = listener;
    }

    public void stopCore() {
        this.core.setRunning(false);
    }

    /**
     * Reports the list manager's updating flag, which updateDkList sets to true before it starts
     * an update.
     */
    public boolean isVehicleReady() {
        return this.vehicleState.updating;
    }

    public void setVehicleReady(boolean flag) {
        this.vehicleState.updating = flag;
    }

    public void setOperationFlag(boolean flag) {
        KppCore coreObj = this.core;
        coreObj.state.setHasOperation(flag);
    }

    /**
     * Clears the vehicle-init flag, then removes the core's pending runnable. Any exception, such
     * as from a missing core, is swallowed.
     */
    public void cancelVehicleInit() {
        try {
            KppCore coreObj = this.core;
            coreObj.state.setVehicleInit(false);
            coreObj.handler.removeCallbacks(coreObj.pendingTask);
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards only when the connector has an event listener. The connector itself must be set.
     */
    public void onBleEvent(String id, BleEventInterface.State state, KPPException error) {
        BleEventInterface ev = this.connector.eventListener;
        if (ev != null) {
            ev.onBleEvent(id, state, error);
        }
    }

    public boolean isCredentialActive(AuthenticatorType authenticatorType) {
        // Passes 2 as the second argument, the same value removeCredentialBinding and the revoke
        // and share authenticate calls use. It queries auth.dkdService, which login sets.
        return this.auth.dkdService.isCredentialBound(authenticatorType, 2);
    }

    public boolean removeCredentialBinding(AuthenticatorType authenticatorType) {
        return this.auth.dkdService.removeCredentialBinding(authenticatorType, 2);
    }

    /**
     * Opens its own CertificateStorage for the given user instead of using this.store, and removes
     * the cert stored under the type's enum name.
     */
    public void clearCredentialRecord(String userId, AuthenticatorType authenticatorType) {
        CertificateStorage certificateStorage = new CertificateStorage();
        certificateStorage.init(getApplication());
        certificateStorage.setUserId(userId);
        certificateStorage.removeCert(authenticatorType.name());
    }

    /*
    ### Service 生命周期
    */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start service");
        // START_STICKY asks Android to recreate the service after the system kills it, calling
        // this again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "bind service");
        return this.binder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "create service");
        super.onCreate();
        // Runs after super.onCreate, so the application context is available when the scanner is
        // built.
        this.scanner = new AuthenticatorManagerImpl(this.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // With no connector it just finishes. Otherwise it logs, asks the connector's bleScanner
        // to startScan when one exists, and ignores a RemoteException.
        BleConnector bleConnector = this.connector;
        if (bleConnector == null) {
            super.onDestroy();
        } else {
            this.kppLog.logDebugMessage(TAG, "Kpp service is destroy");
            bleConnector = this.connector;
            if (bleConnector.bleScanner != null) {
                try {
                    // Logs through the connector's owning service logger under BleConnector.TAG.
                    KppLogger bleLogger = bleConnector.service.kppLog;
                    bleLogger.logDebugMessage(BleConnector.TAG, "Start scan");
                    bleConnector.bleScanner.startScan();
                } catch (android.os.RemoteException ignored) {
                }
            }
            super.onDestroy();
        }
    }

    /*
    ### 认证
    */

    public void updateCredential(final AuthenticatorManager authenticatorManager, final AuthenticatorType authenticatorType, boolean bind, final ActionCallback actionCallback) {
        // For unbinding, a bound credential is removed and its stored record cleared. A failed
        // removal reports 2004001 and stops, and an unbound type simply reports success. For
        // binding, a new binding is made only when the cert is missing, and otherwise success is
        // reported at once. A RemoteException from the callback is dropped.
        if (!bind) {
            try {
                if (isCredentialActive(authenticatorType)) {
                    if (!removeCredentialBinding(authenticatorType)) {
                        actionCallback.onError(2004001, "Remove key from uauth failed");
                        return;
                    }
                    // Uses the current userId field, so the record cleared belongs to whoever last
                    // logged in.
                    clearCredentialRecord(this.userId, authenticatorType);
                    actionCallback.onSuccess();
                } else {
                    actionCallback.onSuccess();
                }
            } catch (RemoteException remoteException) {

            }
        } else {
            if (this.auth.isCertMissing(authenticatorType)) {
                // The bind result goes first to AuthSuccessCallback for this type and then to
                // AuthenticatorCallback, which reports to actionCallback.
                this.auth.bindAuth(authenticatorManager, this.vin, this.mobile, "", authenticatorType).then(new AuthSuccessCallback(this, authenticatorType))
                        .then(new AuthenticatorCallback(this, actionCallback));
            } else {
                try {
                    actionCallback.onSuccess();
                } catch (RemoteException remoteException) {

                }
            }
        }
    }

    /*
    ### 登录 / 会话
    */

    public void login(Context context, final String userId, final String mobile, final LoginListener listener) {
        // The identity is stored in memory, in the store and in AppUtils before validation, so an
        // empty userId is still written before the failure is reported.
        try {
            this.userId = userId;
            this.mobile = mobile;
            this.store.setUserId(userId);
            this.store.putString("userId", userId);
            AppUtils.put("userId", userId);
            AppUtils.put("mobile", mobile);
            // TextUtils.isEmpty is true for both null and "", and both lead to code 2001001.
            if (TextUtils.isEmpty(userId)) {
                this.kppLog.logErrorMessage(TAG, "login fail:userId is null");
                listener.onFailure(2001001, "userId is null");
                return;
            }
            AuthManager authObj = this.auth;
            Application application = this.getApplication();
            // auth.dkdService is replaced on every login. isCredentialActive and
            // removeCredentialBinding depend on this having run.
            authObj.dkdService = this.credentialApi;
            AsyncResult result = new AsyncResult<>();
            // The InitTask runs through the auth gate, and VoidCompletionAdapter completes result
            // when it finishes. The chain then looks up the device for userId, saves the device id
            // with userId and mobile, and finally reports to the listener through LoginCallback.
            authObj.gate.enqueueInit(new InitTask(authObj, application, this.credentialApi), new VoidCompletionAdapter(authObj, result));
            result.then(new DeviceLookupCallback(this, userId))
                    .thenTask(new DeviceIdSaveCallback(this, userId, mobile))
                    .then(new LoginCallback(this, listener));
        } catch (Exception e) {
            e.printStackTrace();
            // Setup exceptions go through the same LoginCallback failure path, so the listener has
            // a single failure route.
            new LoginCallback(this, listener).onFailure(e);
        }
    }

    /*
    ### Revoke / Share 请求
    */

    public void revoke(Context context, final String vin, int authTypeIndex, final RevokeCallback revokeCallback) {
        try {
            AuthenticatorType type = null;
            // Only -1 to 2 is accepted: 3 or -2 gives 5001002. -1 means "use the stored
            // auth_type", and any other value indexes AuthenticatorType.values().
            if (authTypeIndex > 2 || authTypeIndex < -1) {
                revokeCallback.onError(new KPPException(5001002, "Invalid type"));
                return;
            }
            if (authTypeIndex == -1) {
                String authTypeStr = this.readAuthType();
                if (!TextUtils.isEmpty(authTypeStr)) {
                    // An unknown stored name makes valueOf throw IllegalArgumentException, which
                    // the outer catch reports as 5003001.
                    type = AuthenticatorType.valueOf(authTypeStr);
                } else {
                    revokeCallback.onError(new KPPException(5001002, "Invalid type"));
                    return;
                }
            } else {
                type = AuthenticatorType.values()[authTypeIndex];
            }
            if (this.auth.isCertMissing(type)) {
                // A missing certificate ends the call here, before the counter is touched.
                revokeCallback.onError(new KPPException(5002001, "need to rebind user credential!"));
            } else {
                CertificateStorage certificateStorage = this.store;
                // Revoke and share advance the same DKCount sequence. If the stored value is 4,
                // the request carries 5 and 5 is committed before the request is sent, so the
                // count stays advanced even if authenticate later fails.
                this.dkCount = certificateStorage.prefs.getInt("DKCount", 0);
                ++this.dkCount;
                certificateStorage = this.store;
                int dkCountNew = this.dkCount;
                final SharedPreferences.Editor editor = certificateStorage.prefs.edit();
                editor.putInt("DKCount", dkCountNew);
                editor.commit();
                Log.e(TAG, "revoke_count\t" + this.dkCount);
                // The request text is the JSONObject's string form, e.g. {"id":"<vin>","count":5}.
                final JSONObject revokeObj = new JSONObject();
                try {
                    revokeObj.put("id", vin);
                    revokeObj.put("count", this.dkCount);
                } catch (final JSONException jsonException) {
                    jsonException.printStackTrace();
                    revokeCallback.onError(new KPPException(5003001, "revoke failed!"));
                    return;
                }
                // RevokeRequestCallback receives the authenticator's result and reports it to
                // revokeCallback.
                this.credentialApi.authenticate(String.valueOf(revokeObj), 2, type, new RevokeRequestCallback(this, revokeCallback));
            }
        } catch (Exception e) {
            this.kppLog.logErrorMessage(TAG, "generate revoke request fail" + e.getMessage());
            try {
                revokeCallback.onError(new KPPException(5003001, e.getMessage()));
            } catch (RemoteException remoteException) {

            }
        }
    }

    public void share(Context context, final String vin, final long beginTime, final long endTime, final long permission, final String sharedMobile, final int times, int authTypeIndex, final ShareListener shareCallback) {
        try {
            // The VIN must be exactly 17 characters, or the call fails with 4001001. A null vin
            // throws here and is reported as 4003001 by the outer catch.
            if (vin.length() != 17) {
                shareCallback.onError(new KPPException(4001001, "vin length error"));
                return;
            }
            AuthenticatorType type = null;
            if (authTypeIndex > 2 || authTypeIndex < -1) {
                shareCallback.onError(new KPPException(4001002, "Invalid type"));
                return;
            }
            if (authTypeIndex != -1) {
                type = AuthenticatorType.values()[authTypeIndex];
            } else {
                // Unlike revoke, a bad stored type name is caught here and reported as 4001002
                // rather than by the outer catch.
                try {
                    String authTypeStr = this.readAuthType();
                    if (!TextUtils.isEmpty(authTypeStr)) {
                        type = AuthenticatorType.valueOf(authTypeStr);
                    } else {
                        shareCallback.onError(new KPPException(4001002, "Invalid type"));
                        return;
                    }
                    this.kppLog.logErrorMessage(TAG, "auth type is: " + authTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    shareCallback.onError(new KPPException(4001002, "Invalid type"));
                    return;
                }
            }
            // A missing certificate stops before the shared DKCount is advanced.
            if (this.auth.isCertMissing(type)) {
                shareCallback.onError(new KPPException(4002001, "need to rebind user credential!"));
                return;
            }
            // Same read, increment and commit on the DKCount sequence that revoke uses.
            CertificateStorage certificateStorage = this.store;
            this.dkCount = certificateStorage.prefs.getInt("DKCount", 0);
            ++this.dkCount;
            certificateStorage = this.store;
            int dkCountNew = this.dkCount;

            final SharedPreferences.Editor editor = certificateStorage.prefs.edit();
            editor.putInt("DKCount", dkCountNew);
            editor.commit();
            Log.e(TAG, "share_count" + '\t' + this.dkCount);

            // With Android's JSONObject, putting a null sharedMobile removes that key instead of
            // storing null. Any JSONException falls to the outer catch as 4003001.
            final JSONObject shareObj = new JSONObject();
            shareObj.put("beginTime", beginTime);
            shareObj.put("endTime", endTime);
            shareObj.put("permission", permission);
            shareObj.put("sharedMobile", sharedMobile);
            shareObj.put("times", times);
            shareObj.put("vin", vin);
            shareObj.put("count", this.dkCount);
            // ShareCallback relays the authenticator's result to shareCallback.
            this.credentialApi.authenticate(String.valueOf(shareObj), 2, type, new ShareCallback(this, shareCallback));
        } catch (Exception e) {
            this.kppLog.logErrorMessage(TAG, "Generate share request fail" + e.getMessage());
            try {
                shareCallback.onError(new KPPException(4003001, e.getMessage()));
            } catch (RemoteException remoteException) {

            }
        }
    }

    /*
    ### DK 列表 / 认证类型
    */

    public void updateDkList(final DkListCallback dkListCallback) {
        try {
            // Marks the update as running before the stored list is read. It refreshes the
            // authType field from prefs and passes the list for that type to the list manager
            // along with the callback.
            this.setVehicleReady(true);
            this.authType = this.store.prefs.getString("auth_type", null);
            this.vehicleState.startUpdate(this.store.getDkList(this.authType), dkListCallback);
        } catch (Exception e) {
            try {
                this.kppLog.logErrorMessage(TAG, "Update DK list failed" + e.getMessage());
                // Any failure, including an unset store or vehicleState, is reported as 3001001
                // with the exception message.
                dkListCallback.onUpdateFailure(new KPPException(3001001, e.getMessage()));
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    /**
     * Returns null when no type is stored or when the store is unusable.
     */
    public String readAuthType() {
        try {
            return this.store.prefs.getString("auth_type", null);
        } catch (Exception e) {
            this.kppLog.logErrorMessage(TAG, "Get auth type failed" + e.getMessage());
            return null;
        }
    }

    /*
    ### 证书 / 场景同步 / 日志
    */

    public void syncScenes(final String userId) {
        // After resetting the session, this opens the named user's storage and removes every
        // credential binding listed in "scenes". It then packs the DKD cert ids of the first three
        // authenticator types into one blob for DkfBase.deviceDataRemove, and finally clears that
        // user's prefs and dkdMap.txt. An exception at any step is only logged and skips the steps
        // after it.
        try {
            this.resetSession();
            CertificateStorage certificateStorage = new CertificateStorage();
            certificateStorage.init(this.getApplicationContext());
            certificateStorage.setUserId(userId);
            Set<String> scenes = certificateStorage.prefs.getStringSet("scenes", new HashSet<String>());
            final Iterator<String> iterator = scenes.iterator();
            while (iterator.hasNext()) {
                // Each scene entry is "<enum name>,<integer>". An entry with no comma throws here,
                // so later scenes, the native removal and the wipe are all skipped.
                final String[] array = iterator.next().split(",");
                UAuthApi.removeUserCredentialBinding(AuthenticatorType.valueOf(array[0]), Integer.parseInt(array[1]));
            }
            // 首字节为条目数，之后每条为 4 字节长度加数据
            List<Byte> dataList = new ArrayList<>();
            // Placeholder for the count byte, overwritten once the entries are known.
            dataList.add((byte) 0);
            int size = 0;
            byte[] dkd;
            for (int i = 0; i < 3; ++i) {
                // Looks up ids by enum name and hex-decodes them. Types with no stored id add
                // nothing to the blob.
                String s = certificateStorage.getDkdCertId(AuthenticatorType.values()[i].name());
                if (s == null) {
                    dkd = null;
                } else {
                    dkd = HexCodec.decode(s.toCharArray());
                }
                if (dkd != null) {
                    ++size;
                    byte[] lengthBytes = AppUtils2.intToBytes(dkd.length);
                    for (int j = 0; j < 4; ++j) {
                        dataList.add(lengthBytes[j]);
                    }
                    for (int j = 0; j < dkd.length; ++j) {
                        dataList.add(dkd[j]);
                    }
                }
            }
            // Fills in the real count. For two ids of 16 and 32 bytes the blob is 1 + (4 + 16) +
            // (4 + 32) = 57 bytes, with a first byte of 2.
            dataList.set(0, (byte) size);
            byte[] dataArray = new byte[dataList.size()];
            for (int i = 0; i < dataList.size(); ++i) {
                dataArray[i] = dataList.get(i);
            }
            KppLogger kppLogger = this.kppLog;
            String data = "dkd chain is: " + HexCodec.encode(dataArray);
            kppLogger.logInfoMessage(TAG, data);
            DkfBase.deviceDataRemove(dataArray);
            // Wipes the user's prefs only after the native removal returns. commit writes
            // synchronously.
            certificateStorage.prefs.edit().clear().commit();
            certificateStorage.removeFile("dkdMap.txt");
        } catch (Exception e) {
            this.kppLog.logErrorMessage(TAG, e.getMessage());
        }
    }

    public void setLogSettings(LogSettings kppLogSettings) {
        // The new logger keeps the previous logger's level but writes through the caller's
        // LogSettings.
        this.kppLog = new KppLogger(new LogAdapter(kppLogSettings), this.kppLog.level);
        this.logHolder.delegate = this.kppLog;
        // The BLE log bridge, logHolder and GlobalLog are all pointed at this service's new
        // logger, so every path logs the same way.
        LogBridgeHolder.forwarder = new LogForwarder(this);
        KppLogger kppLogger = this.kppLog;
        if (kppLogger == null) {
            GlobalLog.logger = GlobalLog.defaultLogger;
        } else {
            GlobalLog.logger = kppLogger;
        }
    }

    /*
    ### 静态访问器
    */

    public static AuthenticatorManager getScanner(final KPPService kppService) {
        return kppService.scanner;
    }

    /**
     * Clears the session before releasing the native layer.
     */
    public static void resetAndDeinit(final KPPService kppService) {
        kppService.resetSession();
        DkfBase.release();
    }

    /**
     * Returns its argument unchanged and never reads the service.
     */
    public static FlowHolder passFlow(KPPService kppService, FlowHolder flowHolder) {
        return flowHolder;
    }

    public static boolean passFlag(KPPService kppService, boolean flag) {
        return flag;
    }

    /**
     * Like the other setters below, this returns the value it stored so callers can use it as an
     * expression.
     */
    public static AuthenticatorManager setCredentialApi(KPPService kppService, AuthenticatorManager authApi) {
        kppService.credentialApi = authApi;
        return authApi;
    }

    public static String setVin(KPPService kppService, String vinValue) {
        kppService.vin = vinValue;
        return vinValue;
    }

    public static AuthenticatorManager getCredentialApi(KPPService kppService) {
        return kppService.credentialApi;
    }

    public static void resetSessionOf(KPPService kppService) {
        kppService.resetSession();
    }

    public static void handleResult(KPPService kppService, SessionResult sessionResult) {
        kppService.startSession(sessionResult);
    }

    public static RemoteDKDInterface getCallback(KPPService kppService) {
        return kppService.callback;
    }

    public static String setAuthType(KPPService kppService, String authTypeValue) {
        kppService.authType = authTypeValue;
        return authTypeValue;
    }

    public static String getAuthType(KPPService kppService) {
        return kppService.authType;
    }

    public static String getVin(KPPService kppService) {
        return kppService.vin;
    }

    public static KeyStore2 setKeyStore(KPPService kppService, KeyStore2 keyStoreValue) {
        kppService.keyStore = keyStoreValue;
        return keyStoreValue;
    }

    public static KeyStore2 getKeyStore(KPPService kppService) {
        return kppService.keyStore;
    }

    /**
     * Always returns true when it returns, because installCertificates throws on every failure.
     */
    public static boolean installCertsOf(KPPService kppService, String[] certs) throws KPPException {
        kppService.installCertificates(certs);
        return true;
    }

    public static DkdStore setDkdStore(KPPService kppService, DkdStore dkdStore) {
        kppService.dkdStore = dkdStore;
        return dkdStore;
    }

    public static DkdStore getDkdStore(KPPService kppService) {
        return kppService.dkdStore;
    }

    public DkdEntry getDkd(String key) {
        return this.dkdStore.entries.get(key);
    }
}
