/*
 * Bridges the service's PreInstructionListener to the app's PreInstructionInterface. The service
 * calls getInstructionList or uploadInstructionResponseList and passes its own
 * InstructionListener. answers() wraps that listener in a PreInstructionCallback, so the app's
 * result flows back to the right listener. Sync failure becomes a KPPException built from its code
 * and description, and sync success passes straight through. The wrapper holds no state beyond the
 * app's implementation.
 */
package sdk.kpp.core.digitalkey.remote;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.kpp.service.PreInstructionListener;
import kpp.core.service.InstructionListener;

/** Has the app's PreInstructionInterface fetch and upload the instructions, and hands it the sync's outcome. */
public class ForwardInstructionWrapper extends PreInstructionListener.Stub {
    public final PreInstructionInterface impl;

    public ForwardInstructionWrapper(PreInstructionInterface impl) {
        this.impl = impl;
    }

    @Override
    public void onSyncFailure(int code, String description) {
        // The binder form carries only a code and a description, so the exception is rebuilt for
        // the app.
        impl.forwardInstructionFailure(new KPPException(code, description));
    }

    /** The upload that a needed sync asks for is driven by the BLE engine, not written yet. */
    @Override
    public void onNeedSync(String sessionKey, List<String> syncRequest) throws RemoteException {
        throw new RemoteException("instruction sync upload is not available");
    }

    @Override
    public void forwardInstructionSuccess() {
        impl.forwardInstructionSuccess();
    }

    @Override
    public void getInstructionList(String vin, InstructionListener callback) {
        // Each request gets a fresh callback bound to its own listener, so two requests in flight
        // each answer to their own listener.
        impl.getInstructionList(vin, answers(callback));
    }

    @Override
    public void uploadInstructionResponseList(String vin, List<String> responses, InstructionListener callback) {
        impl.uploadInstructionResponseList(vin, responses, answers(callback));
    }

    /** The app's answers for the service. */
    private static PreInstructionCallback answers(final InstructionListener callback) {
        return new PreInstructionCallback() {
            @Override
            public void onGetPreInstructionListSuccess(HashMap<String, ArrayList<String>> instructions) {
                try {
                    // The HashMap goes over as the listener's raw Map parameter.
                    callback.onGetPreInstructionListSuccess(instructions);
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onGetPreInstructionListFailure(KPPException e) {
                try {
                    callback.onGetPreInstructionListFailure(e.getCode(), e.getDescription());
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onUploadInstructionListFailure(KPPException e) {
                try {
                    callback.onUploadPreInstructionListFailure(e.getCode(), e.getDescription());
                } catch (RemoteException ignored) {
                }
            }

            @Override
            public void onUploadInstructionListSuccess(String vin) {
                try {
                    // The vin from the app's upload success is what the listener receives as its
                    // single string argument.
                    callback.onSyncInstructionSuccess(vin);
                } catch (RemoteException ignored) {
                }
            }
        };
    }
}
