package dorletec;

import android.app.Application;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import com.fennetix.ble_sdk.ble.data.BleDevice;
import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.service.BleCallback;
import app.kpp.service.DeviceIdListener;
import app.kpp.service.DigitalKeyListener;
import kpp.callback.BleOtaStatusCallback2;
import kpp.callback.CalibrationCallback2;
import kpp.callback.ConnectCallback2;
import kpp.callback.DisconnectCallback2;
import kpp.callback.ResultCallback;

/**
 * The service's BLE link to the cars. Only the members that the service and its bridge call are
 * here, with no link behind them: the BLE engine is issue 8.
 */
public class BleConnector {
    public static final String TAG = "BleConnector";

    public final KPPService service;
    public BleScanner bleScanner;
    public BleEventInterface bleEventListener;
    public BleEventInterface eventListener;
    public DigitalKeyListener digitalKeyListener;
    public BleEventInterface.State lastState;
    public boolean deviceIdSaved;
    public String savedKey;
    public String savedValue;
    public DeviceIdListener deviceIdListener;
    public CalibrationDownloadAdapter calibrationDownloader;
    public final Map<String, Long> disconnectTimes = new HashMap<>();

    public BleConnector(KPPService service) {
        this.service = service;
    }

    public void reset(Application application) {
    }

    public BleDevice currentDevice() {
        return null;
    }

    public void release(BleDevice device, ResultCallback callback) {
    }

    public static Map<String, Long> disconnectTimes(BleConnector connector) {
        return connector.disconnectTimes;
    }

    public void notifyState(String id, BleEventInterface.State state, boolean flag) {
    }

    public void disconnect() {
    }

    public void disconnect(String vin, DisconnectCallback2 callback) {
    }

    public String getUserId() {
        return null;
    }

    public void resumeOperation(String deviceId, String vehiclePublicKey, String operationData) {
    }

    public void startOperation(String deviceId, String vehiclePublicKey, String operationData) {
    }

    public void setOtaCallback(String vin, BleOtaStatusCallback2 callback) {
    }

    public void removeOtaCallback(String vin, BleOtaStatusCallback2 callback) {
    }

    public void setBleCallback(Application application, BleCallback callback) {
    }

    public void setCalibrationCallback(int mode, CalibrationCallback2 callback) {
    }

    public void connect(String vin, ConnectCallback2 callback) {
    }

    public void setResultCallback(String vin, ResultCallback callback) {
    }

    public boolean isBluetoothEnabled(Application application) {
        return false;
    }

    public boolean isLocationEnabled(Application application) {
        return false;
    }

    public boolean startBle() {
        return false;
    }

    public boolean stopBle() {
        return false;
    }

    public void verifyVehicleImage() {
    }

    /** The scanner that looks for the user's cars. */
    public interface BleScanner {
        void startScan() throws RemoteException;
    }
}
