package app.kpp.service.bridge;

import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;
import kpp.callback.SessionResult;

/**
 * Queues init on the service task queue. InitCallback hands the outcome to the caller and to the
 * completer.
 */
public class InitSequence implements AsyncResultTask<Void> {
    public final KPPService service;
    public final SessionResult listener;

    public InitSequence(KPPService service, SessionResult listener) {
        this.service = service;
        this.listener = listener;
    }

    public Completer<Void> completer;

    @Override
    public void execute(Completer<Void> completer) throws Exception {
        this.completer = completer;
        service.taskQueue.enqueueInit(new InitRunner(this), new InitCallback(this));
    }
}
