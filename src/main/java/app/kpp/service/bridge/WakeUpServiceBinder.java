/*
 * Binder stub that lets clients configure and drive BleWakeUpService: store the vid list and the
 * user's id and mobile, set blocked vids, start or stop BLE scanning, connect a device and replace
 * the log sink. Vids and user data are set on the service and also written to its preferences with
 * commit, while blocked vids are kept only on the service.
 */
package app.kpp.service.bridge;

import kpp.callback.LogSettings;
import kpp.core.service.WakeUpServiceApi;
import dorletec.GlobalLog;
import sdk.kpp.remote.core.log.LogAdapter;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.service.BleWakeUpService;

import java.util.Arrays;
import java.util.HashSet;

public class WakeUpServiceBinder extends WakeUpServiceApi.Stub {
    public final BleWakeUpService service;

    public WakeUpServiceBinder(BleWakeUpService bleWakeUpService) {
        this.service = bleWakeUpService;
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void saveVids(String[] vids) throws RemoteException {
        BleWakeUpService.setVids(this.service, vids);
        // The array becomes a set, so duplicate vids are stored once and order is lost; a null
        // array makes Arrays.asList throw after the service field was already set.
        BleWakeUpService.getPreferences(this.service).edit().putStringSet("vids", new HashSet<>(Arrays.asList(vids))).commit();
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void saveBlockedVids(String[] vids) throws RemoteException {
        BleWakeUpService.setBlockedVids(this.service, vids);
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void saveUser(String userId, String mobile) throws RemoteException {
        BleWakeUpService.setUserId(this.service, userId);
        BleWakeUpService.setMobile(this.service, mobile);
        BleWakeUpService.getPreferences(this.service).edit().putString("userId", userId).putString("mobile", mobile).commit();
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public int getState() throws RemoteException {
        // Starting scanning happens as a side effect here, and the int that startScanning returns
        // is the state reported.
        return BleWakeUpService.startScanning(this.service);
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void connectDevice(String vid) throws RemoteException {
        this.service.connect(vid);
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void stopScanning() throws RemoteException {
        if (!BleWakeUpService.isScanning(this.service)) {
            return;
        }
        BleWakeUpService.setScanning(this.service, false);
        GlobalLog.debug("BLE scan", "stop");
        // The flag is cleared first, and stopScan gets the service's own scan callback, since
        // Android identifies the scan to stop by that callback.
        BleWakeUpService.getBluetoothManager(this.service).getAdapter().getBluetoothLeScanner().stopScan(BleWakeUpService.getScanCallback(this.service));
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void clearVids() throws RemoteException {
        // An empty array, not null, is kept on the service, while the preference key is removed
        // outright.
        BleWakeUpService.setVids(this.service, new String[0]);
        BleWakeUpService.getPreferences(this.service).edit().remove("vids").commit();
    }

    @Override // kpp.core.service.WakeUpServiceApi
    public void setListener(LogSettings logSettings) throws RemoteException {
        // Replaces the process-wide logger used by every GlobalLog call.
        GlobalLog.logger = new LogAdapter(logSettings);
    }
}
