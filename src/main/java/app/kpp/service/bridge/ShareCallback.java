/*
 * Turns an authenticator result into a share request for the remote ShareListener. On result 0 the
 * ticket is parsed as JSON, the stored userId and device_id are added, and the JSON text is sent
 * on. Any other result is reported as code 4003001 with the result in hex.
 */
package app.kpp.service.bridge;

import android.os.RemoteException;

import app.common.util.prefs.AppUtils;
import app.auth.remote.AuthCallback;
import app.kpp.service.ShareListener;
import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.kppsdkv2.service.KPPService;

import org.json.JSONObject;

public class ShareCallback implements AuthCallback {
    public final KPPService service;
    public final ShareListener listener;

    public ShareCallback(KPPService service, ShareListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onComplete(int result, String ticket, String signinfo) {
        try {
            if (result == 0) {
                JSONObject json = new JSONObject(ticket);
                json.put("userId", AppUtils.get("userId"));
                json.put("deviceId", AppUtils.get("device_id"));

                service.kppLog.logInfoMessage(KPPService.TAG, "In share, device id is: " + AppUtils.get("device_id"));
                listener.onSuccess(String.valueOf(json));
            } else {
                // Example: result 0x1A gives "uauth error: 0x1a", since %x prints lowercase hex.
                listener.onError(new KPPException(4003001,
                        String.format("uauth error: 0x%x", result)));
                service.kppLog.logErrorMessage(KPPService.TAG,
                        String.format("authenticate failed: 0x%x", result));
            }
        } catch (Exception e) {
            // A malformed ticket or a failing listener call ends up here. The listener is then
            // sent code 4003001, even when the result was 0.
            service.kppLog.logErrorMessage(KPPService.TAG, "Generate share request fail" + e.getMessage());
            try {
                listener.onError(new KPPException(4003001,
                        String.format("uauth error: 0x%x", result)));
            } catch (RemoteException ignored) {
            }
        }
    }
}
