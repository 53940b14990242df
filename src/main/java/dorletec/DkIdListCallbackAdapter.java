/*
 * Passes only digital-key id list results from a DKListCallback to the remote DkIdListCallback;
 * the plain list callbacks are empty and drop their results. A RemoteException from the remote
 * side is caught and ignored, so a lost binder never reaches the caller. The owner argument is not
 * stored.
 */
package dorletec;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.callback.DKListCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

import kpp.callback.DkIdListCallback;

public class DkIdListCallbackAdapter extends DKListCallback {
    public final DkIdListCallback callback;

    public DkIdListCallbackAdapter(UpdateDkListInterfaceAdapter listOwner, DkIdListCallback dkIdListCallback) {
        this.callback = dkIdListCallback;
    }

    @Override
    public void onGetDkIdListFailure(KPPException e) {
        try {
            this.callback.onDkIdListFailure(e);
        } catch (RemoteException remoteException) {
        }
    }

    @Override
    public void onGetDkIdListSuccess(ArrayList<String> arrayList) {
        try {
            this.callback.onDkIdListSuccess(arrayList);
        } catch (RemoteException remoteException) {
        }
    }

    @Override
    public void onGetDkListFailure(KPPException e) {
    }

    @Override
    public void onGetDkListSuccess(ArrayList<String> arrayList) {
    }
}
