/*
 * Performs the service's setup on init: preferences and certificate stores, the native library,
 * the vehicle list and BLE connector, the device id, the DKD store and the key store. Steps run in
 * order. A native or device-id failure is thrown as KPPException code 1001001 and ends init.
 */
package app.kpp.service.bridge;

import android.content.Context;

import com.fennetix.dkfjava.api.DkfBase;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.common.util.prefs.AppUtils;
import app.kpp.async.InitStep;
import app.kpp.async.VoidListener;
import app.kpp.keys.FlowHolder;
import app.kpp.keys.KeyStore2;
import dorletec.BleConnector;
import dorletec.DkListManager;
import sdk.kpp.remote.core.store.DkdStore;
import sdk.kpp.remote.storage.CertificateStorage;

public class InitTask implements InitStep {
    public final InitRunner owner;
    public final VoidListener callback;

    public InitTask(InitRunner owner, VoidListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void runInit() throws KPPException {
        KPPService service = owner.sequence.service;

        AppUtils.context = service.getApplicationContext();
        // The enableLog flag read below comes from these preferences, so they must be set before
        // it.
        AppUtils.prefs = AppUtils.context.getSharedPreferences("KppData", Context.MODE_PRIVATE);
        CertificateStorage store = new CertificateStorage();
        service.store = store;

        store.init(service.getApplication());
        service.auth.certStore.init(service.getApplication());
        // Logging follows the saved enableLog flag only through native init; it is forced on once
        // the connector is built.
        service.kppLog.enabled = AppUtils.prefs.getBoolean("enableLog", false);

        try {
            DkfBase.initialize(new byte[4]);
            service.kppLog.logInfoMessage(KPPService.TAG, "Native init success!");
        } catch (Exception ex) {
            service.kppLog.logErrorMessage(KPPService.TAG, ex.toString());
            throw new KPPException(1001001, ex.getMessage());
        }

        service.vehicleState = new DkListManager(service);
        service.connector = new BleConnector(service);
        service.kppLog.enabled = true;

        try {
            // A stored device_id takes priority. Otherwise the id is read from the native library
            // and decoded with the platform default charset.
            if (AppUtils.get("device_id") == null) {
                byte[] deviceIdbyte = DkfBase.deviceIdGet();
                String deviceIdstr = new String(deviceIdbyte);
                service.kppLog.logInfoMessage(KPPService.TAG, "device id length is: " + deviceIdbyte.length);
                KPPService.setVin(service, deviceIdstr);
                service.kppLog.logInfoMessage(KPPService.TAG, "device id is: " + KPPService.getVin(service));
            } else {
                KPPService.setVin(service, AppUtils.get("device_id"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new KPPException(1001001, ex.getMessage());
        }

        // Saved under device_id on both branches, the same key checked above.
        AppUtils.put("device_id", KPPService.getVin(service));

        KPPService.setDkdStore(service, new DkdStore());
        KPPService.getDkdStore(service).load();

        // The key store and its flow holder are created only when none exists, so a repeated init
        // keeps the existing key store.
        if (KPPService.getKeyStore(service) == null) {
            KPPService.setKeyStore(service, new KeyStore2());
            KPPService.passFlow(service, new FlowHolder(KPPService.getKeyStore(service)));
        }
    }
}
