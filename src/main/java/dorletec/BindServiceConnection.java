/*
 * Runs when KPPManager's bind completes: setRemoteService stores the service interface and returns
 * it, the DKD listener is set before authenticate is called, and each outcome of authenticate goes
 * to the init callback as success, a root CA request or failure. A disconnect only clears the
 * stored service; the init callback hears nothing of it.
 */
package dorletec;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPSdkInitCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import app.kpp.service.bridge.KppServiceStub;
import kpp.callback.RemoteDKDInterface;
import kpp.callback.DkdCallback;
import kpp.callback.RemoteService;
import kpp.callback.SessionResult;

/**
 * Joins KPPManager to the KPPService it bound in the same process: stores the service, hands it
 * the manager's authenticators and DKD enrolment, runs the service's init and reports the outcome.
 */
public class BindServiceConnection implements ServiceConnection {
    public final KPPManager manager;
    public final KPPSdkInitCallback callback;

    public BindServiceConnection(KPPManager manager, KPPSdkInitCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        RemoteService remote = KPPManager.setRemoteService(manager, RemoteService.Stub.asInterface(binder));
        // A null return means no service was stored, so init fails with the not-initialised error.
        if (remote == null) {
            callback.onKppSdkInitFailure(new KPPException(1001001, "Sdk not init"));
            return;
        }
        // Only a local binder is the stub class itself; across processes asInterface yields a
        // proxy, and this credential step is skipped.
        if (binder instanceof KppServiceStub) {
            KPPService.setCredentialApi(((KppServiceStub) binder).service, KPPManager.getContextHolder(manager));
        }
        try {
            remote.setConnectListener(new RemoteDKDInterface.Stub() {
                @Override
                public void requestDkdCert(String csr, DkdCallback dkdCallback) {
                    // Each certificate request goes to the manager's DKD enrolment, and
                    // RootCAAdapter carries the answer back to the remote callback.
                    KPPManager.getDkdEnrollImpl(manager).onDKDEnroll(csr, new RootCAAdapter(dkdCallback));
                }
            });
            remote.authenticate(null, new SessionResult.Stub() {
                @Override
                public void onSuccess() {
                    // A logger or BLE event sink set while the service was not ready reaches it now.
                    manager.setLogImpl(manager.logger);
                    manager.setBleEventImpl(manager.bleEventImpl);
                    callback.onKppSdkInitSuccess();
                }

                @Override
                public void onInitError(DkdCallback dkdCallback) {
                    // This outcome hands the app a RootCAAdapter to answer through instead of
                    // ending init.
                    callback.onGetRootCA(new RootCAAdapter(dkdCallback));
                }

                @Override
                public void onError(KPPException e) {
                    callback.onKppSdkInitFailure(e);
                }
            });
        } catch (RemoteException e) {
            // A RemoteException from either call ends init with the same code, carrying the
            // exception's message.
            callback.onKppSdkInitFailure(new KPPException(1001001, e.getMessage()));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        KPPManager.setRemoteService(manager, null);
    }
}
