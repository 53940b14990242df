/*
 * Bridges the service-side DkListCallback to the app's KPPUpdateDkListCallback: onUpdateSuccess
 * triggers onUpdateListSuccess, and onUpdateFailure passes its exception unchanged to
 * onUpdateListFailure. Only the callback is kept from the constructor.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPUpdateDkListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.DkListCallback;

/** Reports a DK list update to the app. */
public class UpdateDkListAdapter extends DkListCallback.Stub {
    public final KPPUpdateDkListCallback callback;

    public UpdateDkListAdapter(KPPManager manager, KPPUpdateDkListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUpdateSuccess() {
        callback.onUpdateListSuccess();
    }

    @Override
    public void onUpdateFailure(KPPException e) {
        callback.onUpdateListFailure(e);
    }
}
