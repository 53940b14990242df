/*
 * Forwards the instruction-list result over the DkAuthCallback stub. onSuccess maps straight
 * across, and onAuthFailure's KPPException goes unchanged to onFailure of the app's
 * RequestInstructionListCallback.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.RequestInstructionListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.DkAuthCallback;

/** Reports the instruction-list request to the app's RequestInstructionListCallback. */
public class InstructionListAdapter extends DkAuthCallback.Stub {
    public final RequestInstructionListCallback callback;

    public InstructionListAdapter(KPPManager manager, RequestInstructionListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onSuccess();
    }

    @Override
    public void onAuthFailure(KPPException e) {
        callback.onFailure(e);
    }
}
