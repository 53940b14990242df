/*
 * Passes the outcome of building a revoke request on to a RevokeCallback: onRevokeRequest with the
 * extended JSON, or onError with KPPException 5003001 for a non-zero result or any exception.
 */
package app.kpp.service.bridge;

import app.common.util.prefs.AppUtils;
import kpp.callback.RevokeCallback;
import app.auth.remote.AuthCallback;

import android.os.RemoteException;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import org.json.JSONObject;

public class RevokeRequestCallback implements AuthCallback {
    public final KPPService service;
    public final RevokeCallback callback;

    public RevokeRequestCallback(KPPService kPPService, RevokeCallback revokeCallback) {
        this.service = kPPService;
        this.callback = revokeCallback;
    }

    @Override // app.auth.remote.AuthCallback
    public void onComplete(int resultCode, String request, String errorMsg) {
        try {
            // Zero means the request was generated. request is then JSON, and userId and device id are
            // added to it.
            if (resultCode == 0) {
                JSONObject jSONObject = new JSONObject(request);
                // JSONObject.put replaces values, so any userId or deviceId already in the request
                // is overwritten.
                jSONObject.put("userId", AppUtils.get("userId"));
                jSONObject.put("deviceId", AppUtils.get("device_id"));
                this.callback.onRevokeRequest(String.valueOf(jSONObject));
            } else {
                // The code is printed as hex; for example, 291 is logged as 0x123.
                this.service.kppLog.logErrorMessage(KPPService.TAG, String.format("Generate revoke request, uauth fail: 0x%x", Integer.valueOf(resultCode)));
                this.callback.onError(new KPPException(5003001, "revoke failed!"));
            }
        } catch (Exception e) {
            try {
                this.callback.onError(new KPPException(5003001, "revoke failed!"));
            } catch (RemoteException ignored) {
            }
        }
    }
}
