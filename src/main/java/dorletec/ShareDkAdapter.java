/*
 * Bridges the service-side ShareListener to the app's DkShareReqCallback: onSuccess passes the
 * request string to onSignSuccess and onError passes the same exception to onSignFailure, changing
 * neither.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.DkShareReqCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import app.kpp.service.ShareListener;

/** Hands the signed share request (or its failure) to the app. */
public class ShareDkAdapter extends ShareListener.Stub {
    public final DkShareReqCallback callback;

    public ShareDkAdapter(KPPManager manager, DkShareReqCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String request) {
        callback.onSignSuccess(request);
    }

    @Override
    public void onError(KPPException e) {
        callback.onSignFailure(e);
    }
}
