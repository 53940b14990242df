/*
 * Answers the service's DkListRequester calls by delegating to the app's DKListInterface with the
 * same serial and id list. Each call wraps the service's DkIdListCallback in an adapter and passes
 * it through DkListMessenger.answerTo, so the app's reply comes back to that callback. Id-list
 * replies go through DkIdListCallbackAdapter and full-list replies through DkListCallbackAdapter.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.DKListInterface;

import java.util.ArrayList;

import kpp.callback.DkIdListCallback;
import kpp.callback.DkListRequester;

/** Asks the app's DKListInterface for the DK id list and the DK list on the service's behalf. */
public class UpdateDkListInterfaceAdapter extends DkListRequester.Stub {
    public final DKListInterface impl;

    public UpdateDkListInterfaceAdapter(KPPManager manager, DKListInterface impl) {
        this.impl = impl;
    }

    @Override
    public void requestDkIdList(String serial, DkIdListCallback callback) {
        impl.downLoadDKIdList(serial, DkListMessenger.answerTo(new DkIdListCallbackAdapter(this, callback)));
    }

    @Override
    public void requestDkList(String serial, ArrayList<String> dkIds, DkIdListCallback callback) {
        impl.downLoadDKList(serial, dkIds, DkListMessenger.answerTo(new DkListCallbackAdapter(this, callback)));
    }
}
