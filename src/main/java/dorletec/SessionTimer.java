/*
 * Owns a HandlerThread named by TAG, started in the constructor; instruction sync and other timed
 * work run there. Instruction sync takes the hex instruction strings stored under a device id in
 * instructionMap and sends each through KppCore.startSecureOp, one after another. It hex-encodes
 * each answer and, once the list is used up, uploads the answers through preInstruction with
 * callback. The static accessors let other classes in the package reach the private state: the
 * auth callback, the instruction map, the sync flag and the pending sets.
 */
package dorletec;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import com.fennetix.kppsdkv2.service.KPPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ble.util.HexCodec;
import app.kpp.async.AsyncResult;
import app.kpp.async.Completer;
import app.telteno.AppUtils2;
import app.kpp.service.PreInstructionListener;
import kpp.callback.DkAuthCallback;

/**
 * The service's timers: the pre-instruction list (refreshed every 10 minutes), the heartbeat and
 * the instruction sync, which forwards the car's pending instructions and uploads its answers.
 */
public class SessionTimer {
    public static final String TAG = "SessionTimer";

    public final KPPService service;
    public final HandlerThread thread;
    /**
     * Not assigned by the constructor; startSecureSession posts to it, so it must be set before
     * that call.
     */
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
    /**
     * Keyed by device id; syncInstructions reads each value as a List<String> of hex instructions.
     */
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

    /**
     * Does nothing while the service has no core, so a heartbeat that fires before the engine
     * exists is skipped.
     */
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

    /** The connected car has pending instructions: they are synced on the timer's thread. */
    public void startSecureSession() {
        handler.post(new InstructionSyncRunnable(this));
    }

    /**
     * Forwards the device's pending instructions to the car one by one, then uploads the car's answers.
     * The car is busy only while it has instructions to answer.
     */
    public static void syncInstructions(SessionTimer t, String deviceId) {
        // Copies the stored list, so the removals in forward consume the copy and leave
        // instructionMap unchanged.
        List<String> instructions = new ArrayList<String>((List<String>) t.instructionMap.get(deviceId));
        if (!instructions.isEmpty()) {
            // Marks the engine busy only when there is something to send; an empty list goes
            // straight to uploading an empty answer list.
            t.service.core.state.setHasOperation(true);
        }
        forward(t, deviceId, instructions, new ArrayList<String>());
    }

    /**
     * Each call sends the head instruction, and its success completer calls forward again, so
     * instructions go strictly one at a time and answers keep their order. Example: with ["0A",
     * "0B"], 0A is sent and its answer appended, then 0B, then both answers are uploaded together.
     */
    @SuppressWarnings("unchecked")
    private static void forward(final SessionTimer t, final String deviceId, final List<String> instructions,
                                final List<String> responses) {
        try {
            if (instructions.isEmpty()) {
                // finishOperation runs only when at least one answer came back, matching the busy
                // flag set for a non-empty list; an empty sync still uploads.
                if (!responses.isEmpty()) {
                    t.service.core.finishOperation();
                }
                t.preInstruction.uploadInstructionResponseList(deviceId, responses, t.callback);
                return;
            }
            // remove(0) takes the head, so the next call sees only the rest; the hex string is
            // decoded to bytes before sending.
            AsyncResult answer = t.service.core.startSecureOp(HexCodec.fromHex(instructions.remove(0)));
            answer.onFinish(new Completer<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    responses.add(HexCodec.encode(result));
                    forward(t, deviceId, instructions, responses);
                }

                @Override
                public void onFailure(Exception e) {
                    // A failure ends the operation and stops the chain: the remaining instructions
                    // are not sent and nothing is uploaded.
                    t.service.core.finishOperation();
                    try {
                        // A KPPException keeps its own code; any other exception is reported with
                        // the fixed code 9002003 and its message.
                        t.preInstruction.onSyncFailure(e instanceof KPPException ? ((KPPException) e).getCode() : 9002003,
                                e.getMessage());
                    } catch (RemoteException ignored) {
                    }
                }
            });
        } catch (RemoteException e) {
            // A RemoteException thrown in this call, such as from uploadInstructionResponseList,
            // ends the operation; the upload is not retried.
            t.service.core.finishOperation();
        }
    }

    /** The session instructions are synced in: the connected device's. */
    public static CurrentSession getCurrentSession(SessionTimer t) {
        // Builds a new CurrentSession on every call from AppUtils2.getFirstDeviceId, so the result
        // follows whichever device that reports at the time.
        return new CurrentSession(AppUtils2.getFirstDeviceId());
    }

    public static class CurrentSession {
        public final String deviceId;

        CurrentSession(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    public static DkAuthCallback getAuthCallback(SessionTimer t) {
        return t.authCallback;
    }

    public static void setAuthCallback(SessionTimer t, DkAuthCallback callback) {
        t.authCallback = callback;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers are seen by syncInstructions.
     */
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

    /**
     * Always yields a failed AsyncResult holding an UnsupportedOperationException, so a chain that
     * includes this step fails there.
     */
    public static AsyncResult<Void> getDkSyncTask(SessionTimer t) {
        return AsyncResult.forError(new UnsupportedOperationException("DK sync is not available"));
    }
}
