/*
 * Turns the result of an authenticator bind into the outcome of an AsyncResult<String>. On success
 * it records the bound type in the AuthManager's certificate storage, both as a scene entry and as
 * the stored auth type, and then completes with the result string. On failure it maps some result
 * codes to KPPException codes and completes with that error.
 */
package dorletec;

import android.content.SharedPreferences;

import app.auth.remote.AuthCallback;

import com.fennetix.kppsdkv2.digitalkey.exception.KPPException;
import com.fennetix.uauth.UAuthApi;

import java.util.HashSet;
import java.util.Set;

import app.kpp.async.AsyncResult;

public class AuthBindListener implements AuthCallback {

    public AuthBindListener(AuthManager authManager, UAuthApi.AuthenticatorType type, String name, AsyncResult<String> completer) {
        this.manager = authManager;
        this.authType = type;
        this.authTypeName = name;
        this.completer = completer;
    }

    public final AuthManager manager;
    public final UAuthApi.AuthenticatorType authType;
    public final String authTypeName;
    public final AsyncResult<String> completer;

    @Override
    public void onComplete(int resultCode, String result, String msg) {
        if (resultCode == 0) {
            // Android's getStringSet result must not be modified, so it is copied first. For a
            // type named X the added entry is "X,2", where 2 is the value that bindCredential and
            // isCredentialBound also receive. An entry that is already present leaves the set
            // unchanged.
            Set scenes = new HashSet<>(this.manager.certStore.prefs.getStringSet("scenes", new HashSet<String>()));
            scenes.add(this.authType.name() + "," + 2);
            SharedPreferences.Editor editor = this.manager.certStore.prefs.edit();
            editor.putStringSet("scenes", scenes);
            // commit writes synchronously, so the scenes are saved before the auth type is stored
            // and before the completer fires.
            editor.commit();
            this.manager.certStore.putString("auth_type", this.authTypeName);
            GlobalLog.debug("KPP-AuthManager", "auth type is: " + this.authTypeName);
            this.completer.setResult(result);
        } else {
            GlobalLog.error("KPP-AuthManager", "uauth bind failed");
            // Codes 12, 24 and -65525 all count as a user cancel. Any other nonzero code becomes
            // 2004001, with the raw code and message in the description.
            if (resultCode == 103) {
                this.completer.setError(new KPPException(2002006, "authenticate is busy"));
            } else if (resultCode == 108) {
                this.completer.setError(new KPPException(2002007, "different new passwords"));
            } else if (resultCode == 12 || resultCode == 24 || resultCode == -65525) {
                this.completer.setError(new KPPException(2002002, "user canceled"));
            } else {
                this.completer.setError(new KPPException(2004001, "Uauth bind fail error code: " + resultCode + "error msg: " + msg));
            }
        }
    }
}
