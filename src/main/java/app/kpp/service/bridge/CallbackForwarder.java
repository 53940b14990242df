/*
 * Sits between BindServiceTask and the caller's completer: a failure first unlocks
 * BleWakeUpService's bind lock and then passes the exception on, while a success is passed on
 * without touching the lock.
 */
package app.kpp.service.bridge;

import kpp.callback.RemoteService;
import app.kpp.async.Completer;

import com.fennetix.kppsdkv2.service.BleWakeUpService;

public class CallbackForwarder implements Completer<RemoteService> {
    public final BindServiceTask bindTask;
    public final Completer delegate;

    public CallbackForwarder(BindServiceTask bindServiceTask, Completer completer) {
        this.bindTask = bindServiceTask;
        this.delegate = completer;
    }

    @Override // kpp.core.task.Completer
    public void onFailure(Exception exc) {
        BleWakeUpService.getBindLock(this.bindTask.service).unlock();
        this.delegate.onFailure(exc);
    }

    @Override // kpp.core.task.Completer
    public void onSuccess(RemoteService remoteService) {
        this.delegate.onSuccess(remoteService);
    }
}
