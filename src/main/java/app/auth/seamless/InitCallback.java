package app.auth.seamless;

import android.support.annotation.NonNull;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/**
 * Reports only success or failure of key preparation; the result code itself is not passed on.
 */
public class InitCallback implements a.b.a.b.a.ResultListener {
  public final IAuthenticatorCallback<Boolean> callback;

  public InitCallback(FingerprintAuthenticator fingerprintAuthenticator,
      IAuthenticatorCallback<Boolean> callback) {
    this.callback = callback;
  }

  @Override
  public void onResult(@NonNull a.b.a.b.a.TaskResult result) {
    // A result of any other type throws ClassCastException here. A nonzero code maps to false and
    // zero maps to true.
    a.b.a.b.a.InitTaskResult errorResult = (a.b.a.b.a.InitTaskResult) result;
    if (errorResult.code != 0) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "init biometric failed");
      callback.onResult(false);
    } else {
      callback.onResult(true);
    }
  }
}
