/*
 * Receives the result of the authorize-and-sign request started by
 * FingerprintAuthenticator.authenticate and turns it into one AuthenticateResult for the caller.
 * It reads the task's code and signature result. Failures go to both the result callback and the
 * state callback. On success it copies the signature pieces into the AuthenticateParameters given
 * at construction.
 */
package app.auth.seamless;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateParameters;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.ISignatureResult;

public class AuthenticateSignCallback implements a.b.a.b.a.ResultListener {
  public final IAuthenticatorCallback<AuthenticateResult> callback;
  public final UAuthApi.IAuthenticatorStateCallback stateCallback;
  public final AuthenticateParameters parameters;

  /**
   * Only the callback, the state callback and the parameters are kept, and onResult fills the
   * parameters object in place.
   */
  public AuthenticateSignCallback(FingerprintAuthenticator fingerprintAuthenticator,
      IAuthenticatorCallback<AuthenticateResult> callback,
      UAuthApi.IAuthenticatorStateCallback stateCallback,
      AuthenticateParameters parameters) {
    this.callback = callback;
    this.stateCallback = stateCallback;
    this.parameters = parameters;
  }

  @Override
  public void onResult(@NonNull a.b.a.b.a.TaskResult result) {
    // The cast assumes the request delivers a SignTaskResult, and any other TaskResult type throws
    // ClassCastException.
    a.b.a.b.a.SignTaskResult signResult = (a.b.a.b.a.SignTaskResult) result;
    final ISignatureResult sResult = signResult.signatureResult;
    // The code is checked before the signature. The caller gets the fixed code 101, while the
    // state callback gets the task's own code and message.
    if (signResult.code != 0) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "sign with BizKey failed with " + signResult.code);
      callback.onResult(new AuthenticateResult(101));
      stateCallback.onFingerprintAuthenticationError(signResult.code, signResult.message);
    } else if (sResult == null) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Failed to sign with BizKey");
      callback.onResult(
          new AuthenticateResult(-65529,
              "Empty signing result")
      );
      stateCallback.onFingerprintAuthenticationError(-65529, null);
    } else {
      // On success, five fields from the same signature result are copied into the shared
      // parameters object, which is then wrapped in the result.
      parameters.setData(sResult.getData());
      parameters.setSigningParameters(signResult.signatureResult.getSigningParameters());
      parameters.setSignature(signResult.signatureResult.getSignature());
      parameters.setSigningKeyName(signResult.signatureResult.getSigningKeyName());
      parameters.setAttestablePubKeyModel(signResult.signatureResult.getAttestablePubKeyModel());
      callback.onResult(new AuthenticateResult(parameters));
    }
  }
}
