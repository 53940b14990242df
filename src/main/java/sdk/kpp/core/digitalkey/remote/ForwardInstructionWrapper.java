package sdk.kpp.core.digitalkey.remote;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.PreInstructionInterface;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.List;

import app.kpp.service.PreInstructionListener;

/** Hands the instruction sync's outcome to the app's PreInstructionInterface. */
public class ForwardInstructionWrapper extends PreInstructionListener.Stub {
    public final PreInstructionInterface impl;

    public ForwardInstructionWrapper(PreInstructionInterface impl) {
        this.impl = impl;
    }

    @Override
    public void onSyncFailure(int code, String description) {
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
}
