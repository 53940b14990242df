/*
 * Forwards an authenticator result to a ChangePassWordCallback. Result code 0 reports success; any
 * other code reports failure with the error message. The data string is not passed on.
 */
package dorletec;

import app.auth.remote.AuthCallback;

import com.fennetix.kppsdkv2.digitalkey.callback.ChangePassWordCallback;

public class ChangePassWordAdapter implements AuthCallback {

    public ChangePassWordAdapter(AuthManager authManager, ChangePassWordCallback changePassWordCallback) {
        this.callback = changePassWordCallback;
    }

    public final ChangePassWordCallback callback;

    @Override
    public void onComplete(int resultCode, String data, String errMsg) {
        if(resultCode == 0){
            this.callback.onChangePassWordSuccess();
        }else {
            this.callback.onChangePassWordFailure(errMsg);
        }

    }
}
