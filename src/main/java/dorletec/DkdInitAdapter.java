/*
 * Continues DKD init once the SDK login is done. A successful login leads to setAuthenticator for
 * the stored context and type, and only that call's success reports onDKDInitSuccess. A failed
 * login, or a failed setAuthenticator, ends in onDKDInitFailure with the KPPException it received.
 */
package dorletec;

import android.content.Context;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.AuthenticateCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.KPPDkdInitCallback;
import com.fennetix.kppsdkv2.digitalkey.callback.LoginSdkCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

/** After initDKD's login, binds the user credential of the given type (DKD enrolment follows). */
public class DkdInitAdapter implements LoginSdkCallback {
    public final KPPManager manager;
    public final Context context;
    public final int type;
    public final KPPDkdInitCallback callback;

    public DkdInitAdapter(KPPManager manager, Context context, int type, KPPDkdInitCallback callback) {
        this.manager = manager;
        this.context = context;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        manager.setAuthenticator(context, type, true, new AuthenticateCallback() {
            @Override
            public void onSuccess() {
                callback.onDKDInitSuccess();
            }

            @Override
            public void onFailure(KPPException e) {
                callback.onDKDInitFailure(e);
            }
        });
    }

    @Override
    public void onFailure(KPPException e) {
        // A failed login never reaches setAuthenticator, so no credential is bound.
        callback.onDKDInitFailure(e);
    }
}
