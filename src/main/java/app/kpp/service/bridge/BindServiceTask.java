/*
 * Binds BleWakeUpService to KPPService and reports the bound remote through the completer, wrapped
 * in CallbackForwarder so failures also release the service's bind lock. bindService is called
 * with flag 1 (Context.BIND_AUTO_CREATE).
 */
package app.kpp.service.bridge;

import kpp.callback.RemoteService;
import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;

import android.content.Intent;

import com.fennetix.kppsdkv2.service.BleWakeUpService;
import com.fennetix.kppsdkv2.service.KPPService;

public class BindServiceTask implements AsyncResultTask<RemoteService> {
    public final BleWakeUpService service;

    public BindServiceTask(BleWakeUpService bleWakeUpService) {
        this.service = bleWakeUpService;
    }

    @Override
    public void execute(Completer<RemoteService> completer) throws Exception {
        Intent intent = new Intent(this.service, KPPService.class);
        try {
            if (!this.service.bindService(intent, this.service.new KppServiceConnection(new CallbackForwarder(this, completer), null), 1)) {
                // When bindService returns false no connection callback will arrive, so the lock
                // is released here before the failure is reported.
                BleWakeUpService.getBindLock(this.service).unlock();
                completer.onFailure(new Exception("Bind service failed"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
