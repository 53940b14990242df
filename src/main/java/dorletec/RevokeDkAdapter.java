/*
 * Bridges the service-side RevokeCallback to the app's DkRevokeReqCallback: onRevokeRequest
 * becomes onSignSuccess with the same string, and onError becomes onSignFailure with the same
 * exception.
 */
package dorletec;

import com.fennetix.kppsdkv2.digitalkey.KPPManager;
import com.fennetix.kppsdkv2.digitalkey.callback.DkRevokeReqCallback;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;

import kpp.callback.RevokeCallback;

/** Hands the signed revoke request (or its failure) to the app. */
public class RevokeDkAdapter extends RevokeCallback.Stub {
    public final DkRevokeReqCallback callback;

    public RevokeDkAdapter(KPPManager manager, DkRevokeReqCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onRevokeRequest(String request) {
        callback.onSignSuccess(request);
    }

    @Override
    public void onError(KPPException e) {
        callback.onSignFailure(e);
    }
}
