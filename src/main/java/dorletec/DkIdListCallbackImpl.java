/*
 * Takes the DK id list and DK list answers over the DkIdListCallback stub and passes them to
 * DkListManager. Successes are posted to the manager's main handler, so handleDkIdList and
 * handleDkList run on that thread and not on the caller's. Failures go straight to notifyFailure
 * on the calling thread.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import java.util.ArrayList;

import kpp.callback.DkIdListCallback;

/** Service side: takes the app's DK id list and DK list answers back to the DK list update. */
public class DkIdListCallbackImpl extends DkIdListCallback.Stub {
    public final DkListManager manager;

    public DkIdListCallbackImpl(DkListManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDkIdListSuccess(final ArrayList<String> dkIds) {
        DkListManager.getMainHandler(manager).post(() -> DkListManager.handleDkIdList(manager, dkIds));
    }

    @Override
    public void onDkIdListFailure(KPPException e) {
        manager.notifyFailure(e);
    }

    @Override
    public void onDkListSuccess(final ArrayList<String> dks) {
        DkListManager.getMainHandler(manager).post(() -> DkListManager.handleDkList(manager, dks));
    }

    @Override
    public void onDkListFailure(KPPException e) {
        manager.notifyFailure(e);
    }
}
