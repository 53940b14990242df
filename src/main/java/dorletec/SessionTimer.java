package dorletec;

import android.os.Handler;
import android.os.HandlerThread;

import com.fennetix.kppsdkv2.service.KPPService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.kpp.async.AsyncResult;
import app.kpp.service.PreInstructionListener;
import kpp.callback.DkAuthCallback;

/**
 * The service's timers: the pre-instruction list (refreshed every 10 minutes), the heartbeat and
 * the instruction sync. Only the members that the service and InstructionCallback use are here;
 * the sync with the car (issue 8) is not written yet.
 */
public class SessionTimer {
    public static final String TAG = "SessionTimer";

    public final KPPService service;
    public final HandlerThread thread;
    public Handler handler;
    public Runnable runnable;
    public Runnable timeoutTask;
    public EventListener listener;
    public int counter;
    public PreInstructionListener preInstruction;
    public InstructionCallback callback;
    public boolean needSyncDk;
    public int retryCount;
    private DkAuthCallback authCallback;
    private Map instructionMap = new HashMap();
    private boolean needSync;
    private final Set<String> pendingDkvSessions = new HashSet<>();
    private final Set<String> pendingInstructions = new HashSet<>();
    private List<String> syncRequest;

    public SessionTimer(KPPService service) {
        this.service = service;
        this.thread = new HandlerThread(TAG);
        this.thread.start();
        this.runnable = new HeartbeatRunnable(this);
    }

    public static Handler getHandler(SessionTimer t) {
        return t.handler;
    }

    public static void sendHeartbeat(SessionTimer t) {
        if (t.service.core != null) {
            t.service.core.heartbeat();
        }
    }

    public void setAuthCallback(DkAuthCallback callback) {
        this.authCallback = callback;
    }

    public void enqueue(String vin) {
    }

    public void onData(byte[] data) {
    }

    public void flushQueue() {
    }

    public void startSecureSession() {
    }

    public static DkAuthCallback getAuthCallback(SessionTimer t) {
        return t.authCallback;
    }

    public static void setAuthCallback(SessionTimer t, DkAuthCallback callback) {
        t.authCallback = callback;
    }

    public static Map getInstructionMap(SessionTimer t) {
        return t.instructionMap;
    }

    public static void setInstructionMap(SessionTimer t, Map map) {
        t.instructionMap = map;
    }

    public static EventListener getBleConnection(SessionTimer t) {
        return t.listener;
    }

    public static KppCore getManager(SessionTimer t) {
        return t.service.core;
    }

    public static boolean isNeedSync(SessionTimer t) {
        return t.needSync;
    }

    public static void setNeedSync(SessionTimer t, boolean value) {
        t.needSync = value;
    }

    public static PreInstructionListener getInstructionCallback(SessionTimer t) {
        return t.preInstruction;
    }

    public static Set<String> getPendingDkvSessions(SessionTimer t) {
        return t.pendingDkvSessions;
    }

    public static Set<String> getPendingInstructions(SessionTimer t) {
        return t.pendingInstructions;
    }

    public static List<String> getSyncRequest(SessionTimer t) {
        return t.syncRequest;
    }

    public static AsyncResult<Void> getDkSyncTask(SessionTimer t) {
        return AsyncResult.forError(new UnsupportedOperationException("DK sync is not available"));
    }
}
