/*
 * Bridges digital-key list results to the remote DkIdListCallback as onDkListSuccess or
 * onDkListFailure, while the id-list callbacks are empty and discard what they receive. Any
 * RemoteException thrown by the remote callback is swallowed, and the owner passed to the
 * constructor is not kept.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

import kpp.callback.DkIdListCallback;

public class DkListCallbackAdapter extends DKListCallback {
    public final DkIdListCallback callback;

    public DkListCallbackAdapter(UpdateDkListInterfaceAdapter listOwner, DkIdListCallback dkIdListCallback) {
        this.callback = dkIdListCallback;
    }

    @Override
    public void onGetDkIdListFailure(KPPException e) {
    }

    @Override
    public void onGetDkIdListSuccess(ArrayList<String> arrayList) {
    }

    @Override
    public void onGetDkListFailure(KPPException e) {
        try {
            this.callback.onDkListFailure(e);
        } catch (RemoteException remoteException) {
        }
    }

    @Override
    public void onGetDkListSuccess(ArrayList<String> arrayList) {
        try {
            this.callback.onDkListSuccess(arrayList);
        } catch (RemoteException remoteException) {
        }
    }
}
