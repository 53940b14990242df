/*
 * AIDL stub that receives instruction list results and drives a SessionTimer's state through that
 * timer's static accessors. A successful list completes the pending DkAuthCallback, stores the
 * instruction map and can start a secure session. After a sync, the needSync and needSyncDk flags
 * choose between three paths: hand the session key to the app for a sync, finish the operation, or
 * wait on the DK sync task. The failure callbacks report to the waiting callback and finish the
 * operation.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.BleEventInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.Map;

import app.telteno.AppUtils2;
import kpp.callback.DkAuthCallback;
import kpp.core.service.InstructionListener;

public class InstructionCallback extends InstructionListener.Stub {
    public InstructionCallback(SessionTimer sessionTimer) {
        this.owner = sessionTimer;
    }

    @Override
    public void onGetPreInstructionListSuccess(Map map) {
        try {

            // The auth callback is cleared after notification so that it fires once per request.
            // The map is still stored even if the callback throws RemoteException.
            if (SessionTimer.getAuthCallback(this.owner) != null) {
                SessionTimer.getAuthCallback(this.owner).onSuccess();
                SessionTimer.setAuthCallback(this.owner, (DkAuthCallback) null);
            }
        } catch (RemoteException e) {

        }
        SessionTimer.setInstructionMap(this.owner, map);
        // A secure session starts only when a BLE connection exists and is connected and the map
        // has an entry keyed by the first device id.
        if (SessionTimer.getBleConnection(this.owner) != null && SessionTimer.getBleConnection(this.owner).connected && SessionTimer.getInstructionMap(this.owner).containsKey(AppUtils2.getFirstDeviceId())) {
            this.owner.startSecureSession();
        }
    }
    @Override
    public void onUploadPreInstructionListFailure(int errorCode, String msg) {
        try {
            SessionTimer.getManager(this.owner).logger.logErrorMessage(SessionTimer.TAG, "upload pre instruction list failed! " + msg);
            // If a sync was pending under either flag, both flags are cleared and the sync failure
            // is forwarded. Otherwise pending DKV sessions are closed with SYNC_DKV_END and the
            // operation is finished.
            if (SessionTimer.isNeedSync(this.owner) || this.owner.needSyncDk) {
                SessionTimer.setNeedSync(this.owner, false);
                this.owner.needSyncDk = false;
                SessionTimer.getInstructionCallback(this.owner).onSyncFailure(errorCode, msg);
            } else {
                try {
                    if (SessionTimer.getPendingDkvSessions(this.owner) != null && SessionTimer.getPendingDkvSessions(this.owner).size() > 0) {
                        SessionTimer.getManager(this.owner).notifyBleEvent(SessionTimer.getBleConnection(this.owner).device.getTag(), BleEventInterface.State.SYNC_DKV_END, null);
                    }
                    SessionTimer.getManager(this.owner).finishOperation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onGetPreInstructionListFailure(int errorCode, String msg) {
        SessionTimer.getManager(this.owner).logger.logErrorMessage(SessionTimer.TAG, "get pre instruction list failed! " + msg);
        try {
            if (SessionTimer.getAuthCallback(this.owner) != null) {
                SessionTimer.getAuthCallback(this.owner).onAuthFailure(new KPPException(errorCode, msg));
                SessionTimer.setAuthCallback(this.owner, (DkAuthCallback) null);
            }
        } catch (RemoteException e) {

        }
        // Runs whether or not an auth callback was waiting.
        SessionTimer.getManager(this.owner).finishOperation();
    }

    @Override
    public void onSyncInstructionSuccess(final String sessionKey) {
        try {
            SessionTimer.getManager(this.owner).logger.logDebugMessage(SessionTimer.TAG, "sync instruction success,try to build secure session");
            // A successful sync resets the retry count.
            this.owner.retryCount = 0;
            if (SessionTimer.isNeedSync(this.owner)) {
                SessionTimer.getManager(this.owner).logger.logDebugMessage(SessionTimer.TAG, "need sync instruction");
                SessionTimer.getInstructionCallback(this.owner).onNeedSync(sessionKey, SessionTimer.getSyncRequest(this.owner));
                // needSync is cleared after onNeedSync, so the next successful sync takes one of
                // the other branches.
                SessionTimer.setNeedSync(this.owner, false);
            } else if (!this.owner.needSyncDk) {
                try {
                    if (SessionTimer.getPendingDkvSessions(this.owner) != null && SessionTimer.getPendingDkvSessions(this.owner).size() > 0) {
                        SessionTimer.getManager(this.owner).notifyBleEvent(SessionTimer.getBleConnection(this.owner).device.getTag(), BleEventInterface.State.SYNC_DKV_END, null);
                        // The session key is removed from the pending DKV sessions only when that
                        // collection is non-empty. It is removed from the pending instructions
                        // after the operation finishes.
                        SessionTimer.getPendingDkvSessions(this.owner).remove(sessionKey);
                    }
                    SessionTimer.getInstructionCallback(this.owner).forwardInstructionSuccess();
                    SessionTimer.getManager(this.owner).finishOperation();
                    SessionTimer.getPendingInstructions(this.owner).remove(sessionKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    SessionTimer.getManager(this.owner).logger.logDebugMessage(SessionTimer.TAG, "callback app sync dk");
                    // Waits on the DK sync task. Success does nothing further; failure finishes
                    // the operation through SyncFailureHandler. An exception while attaching is
                    // reported as 3001001.
                    SessionTimer.getDkSyncTask(this.owner).continueWith(new NoOpContinuation(this), new SyncFailureHandler(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    SessionTimer.getManager(this.owner).notifyFailure(new KPPException(3001001, e.getMessage()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final SessionTimer owner;

}
