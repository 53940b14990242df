package dorletec;

import android.os.Handler;
import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import java.util.concurrent.Executor;

import app.auth.remote.AuthenticatorManager;
import app.kpp.async.AsyncResult;
import kpp.callback.CarOperationCallback2;

/**
 * The digital-key engine: secure session with the car and car operations. Only the members that
 * the service and its bridge call are here; the engine itself (issue 8) is not written yet, so
 * the session steps fail with 9002003.
 */
public class KppCore {
    public final KPPService owner;
    public final AuthenticatorManager authenticators;
    public final DkfRequestHelper dkfHelper;
    public final KppLogger logger;
    public final OperationState state = new OperationState();
    public Session session;
    public String vin;
    public BleConnector connector;
    public CarOperationCallback2 operationCallback;
    public boolean enabled;
    public EventListener eventListener;
    public int gateCount;
    public int counter;
    public Handler handler;
    public Runnable pendingTask;
    public Executor taskQueue;
    private volatile boolean running;

    public KppCore(KPPService owner, AuthenticatorManager authenticators, DkfRequestHelper dkfHelper) {
        this.owner = owner;
        this.authenticators = authenticators;
        this.dkfHelper = dkfHelper;
        this.logger = owner.kppLog;
        this.connector = owner.connector;
    }

    public boolean isActive() {
        return running;
    }

    public boolean isReady() {
        return running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void shutdown() {
        running = false;
    }

    public void send(byte[] data) {
    }

    public void onError(KPPException e) {
        fail(e);
    }

    /** Reports an operation failure to the caller of operateCar. */
    public void fail(KPPException e) {
        try {
            if (operationCallback != null) {
                operationCallback.onError(e);
            }
        } catch (RemoteException ignored) {
        }
    }

    public void abort() {
        fail(new KPPException(9002003, "Operate failed"));
    }

    public AsyncResult<Void> buildOperation(String vin, BleConnector connector, String authType) {
        return AsyncResult.forError(new KPPException(9002003, "secure session unavailable"));
    }

    public AsyncResult<Void> startSecureOp(byte[] data) {
        return AsyncResult.forError(new KPPException(9002003, "secure session unavailable"));
    }

    public void onOperationTimeout() {
    }

    public void finishOperation() {
        state.setHasOperation(false);
    }

    public void notifyBleEvent(String id, BleEventInterface.State state, KPPException e) {
        owner.onBleEvent(id, state, e);
    }

    public void notifyFailure(KPPException e) {
        fail(e);
    }

    /** The secure session with the car. */
    public static class Session {
        public String token;
    }

    /** The engine's flags for the vehicle and the operation in flight. */
    public static class OperationState {
        private volatile boolean vehicleInit;
        private volatile boolean hasOperation;
        private volatile boolean buildingSecureSession;
        private volatile boolean skEndReady;
        private volatile boolean secureSession;
        private volatile byte[] operationData;

        public boolean isVehicleInit() {
            return vehicleInit;
        }

        public void setVehicleInit(boolean value) {
            vehicleInit = value;
        }

        public boolean isHasOperation() {
            return hasOperation;
        }

        public void setHasOperation(boolean value) {
            hasOperation = value;
        }

        public boolean isBuildingSecureSession() {
            return buildingSecureSession;
        }

        public void setBuildingSecureSession(boolean value) {
            buildingSecureSession = value;
        }

        public boolean isSkEndReady() {
            return skEndReady;
        }

        public void setSkEndReady(boolean value) {
            skEndReady = value;
        }

        public boolean hasSecureSession() {
            return secureSession;
        }

        public void setOperationData(byte[] data) {
            operationData = data;
        }
    }
}
