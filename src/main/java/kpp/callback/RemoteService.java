/*
 * Contract between the SDK's manager and its bound service. It covers login and authentication,
 * BLE start and stop, car connection and operation, key sharing and revocation, OTA, calibration,
 * logging, and the hand-over of app-side implementations. Most calls that produce a result take a
 * callback or listener for it. A few return a boolean or String directly. The nested Stub
 * registers itself under DESCRIPTOR, so asInterface can recover the service object from its
 * binder.
 */
package kpp.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.fennetix.uauth.RemoteAuthenticatorType;

import app.kpp.auth.AuthResult;
import app.kpp.service.BleCallback;
import app.kpp.service.DigitalKeyListener;
import app.kpp.service.EventListener;
import app.kpp.service.PreInstructionListener;
import app.kpp.service.ShareListener;
import dorletec.CalibrationDownloadAdapter;

/** What KPPManager asks of the bound KPPService (implemented by KppServiceStub). */
public interface RemoteService extends IInterface {
    /**
     * The SessionResult passed in is the only channel back for this call; it offers success, error
     * and onInitError.
     */
    void authenticate(AuthResult authResult, SessionResult listener) throws RemoteException;

    void login(String userId, String mobile, LoginListener listener) throws RemoteException;

    void initBle(BleCallback callback) throws RemoteException;

    void setAuthenticator(RemoteAuthenticatorType authType, boolean bind, ActionCallback listener) throws RemoteException;

    boolean isUserBind(RemoteAuthenticatorType authType) throws RemoteException;

    boolean removeUserBind(RemoteAuthenticatorType authType) throws RemoteException;

    /**
     * Command bytes go out raw; the callback type offers onReceive(byte[]) for reply bytes and
     * onError for failures.
     */
    void operateCar(byte[] data, RemoteCarOperationCallback callback) throws RemoteException;

    /**
     * authTypeIndex is a plain int index, unlike setAuthenticator, which takes a
     * RemoteAuthenticatorType.
     */
    void shareDk(String vin, long beginTime, long endTime, long permission, String sharedMobile, int times,
                 int authTypeIndex, ShareListener listener) throws RemoteException;

    void revokeDk(String vin, int authTypeIndex, RevokeCallback listener) throws RemoteException;

    void updateDkList(DkListCallback listener) throws RemoteException;

    void setBleEventImpl(EventListener listener) throws RemoteException;

    String getConnectedCar() throws RemoteException;

    void connectCar(String vin, RemoteConnectCallback listener) throws RemoteException;

    void disconnectCar(String vin, RemoteDisconnectCallback listener) throws RemoteException;

    boolean startBle() throws RemoteException;

    boolean stopBle() throws RemoteException;

    /**
     * Both OTA calls take the same RemoteBleOtaStatusCallback; verifyVehicleImage takes no
     * callback and returns nothing, so this interface carries no outcome for it.
     */
    void updateVehicleImage(String vin, RemoteBleOtaStatusCallback callback) throws RemoteException;

    void verifyVehicleImage() throws RemoteException;

    void checkVehicleVersion(String vin, RemoteBleOtaStatusCallback callback) throws RemoteException;

    void saveAutoConnectList(String[] vinList) throws RemoteException;

    void setAutoConnect(boolean enabled) throws RemoteException;

    void cleanUserData(String userId) throws RemoteException;

    void close() throws RemoteException;

    void logout() throws RemoteException;

    /**
     * Takes the app's LogSettings, for example a LogWrapper, as the receiver of the service's log
     * lines.
     */
    void setLogImpl(LogSettings settings) throws RemoteException;

    String getDeviceId() throws RemoteException;

    boolean getSecureSession() throws RemoteException;

    boolean isInit() throws RemoteException;

    void setDownloadCalibrationDataImpl(CalibrationDownloadAdapter downloader) throws RemoteException;

    void calibrate(int mode, RemoteCalibrationCallback callback) throws RemoteException;

    /**
     * The set...Impl and set...Listener calls give the service app-side objects in binder form,
     * for example a ForwardInstructionWrapper here, for it to call later.
     */
    void setForwardInstructionImpl(PreInstructionListener listener) throws RemoteException;

    void setUpdateDkListImpl(DkListRequester requester) throws RemoteException;

    void updateInstructionList(DkAuthCallback listener) throws RemoteException;

    void setTrustedCertList(String[] certs, RemoteTrustedCertListCallback listener) throws RemoteException;

    void setConnectListener(RemoteDKDInterface listener) throws RemoteException;

    void setDigitalKeyListener(DigitalKeyListener listener) throws RemoteException;

    void dispatchOperation(String deviceId, String vehiclePublicKey, String operationData) throws RemoteException;

    void setDeviceCallback(String vin, ResultCallback callback) throws RemoteException;

    boolean isBluetoothEnabled() throws RemoteException;

    boolean isLocationEnabled() throws RemoteException;

    void disconnectAll() throws RemoteException;

    /**
     * Service side. The service is bound in the app's own process, so {@link #asInterface}
     * hands back this object itself and every call is a plain Java call.
     */
    abstract class Stub extends Binder implements RemoteService {
        /**
         * Both the constructor and asInterface use this one constant, so the registered and the
         * queried descriptors always agree.
         */
        private static final String DESCRIPTOR = "kpp.callback.RemoteService";

        public Stub() {
            // attachInterface makes queryLocalInterface(DESCRIPTOR) return this object; without
            // it, asInterface would return null even in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The local service object behind the binder, or null for a binder of another process. */
        public static RemoteService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check rejects an owner registered under this descriptor that does not
            // implement RemoteService.
            return iin instanceof RemoteService ? (RemoteService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
