/*
 * Finishes a fingerprint binding by turning the authorize-and-sign result into a BindingResult for
 * the owning BindingTask's callback. On success the signature result is added to the
 * BindingParameters that BindingTask built.
 */
package app.auth.seamless;

import android.support.annotation.NonNull;

import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.ISignatureResult;

public class SignCallback implements a.b.a.b.a.ResultListener {
  public final BindingTask owner;
  public final BindingParameters parameters;

  public SignCallback(BindingTask bindingTask, BindingParameters parameters) {
    this.owner = bindingTask;
    this.parameters = parameters;
  }

  @Override
  public void onResult(@NonNull a.b.a.b.a.TaskResult result) {
    a.b.a.b.a.SignTaskResult signResult = (a.b.a.b.a.SignTaskResult) result;
    if (signResult.code != 0) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "sign with BizKey failed with " + signResult.code);
      // Only code 25 is also sent to the state callback. Every nonzero code, 25 included, reaches
      // the result callback with the task's code and message.
      if (signResult.code == 25) {
        owner.stateCallback.onFingerprintAuthenticationError(signResult.code, signResult.message);
      }
      owner.callback
          .onResult(new BindingResult(signResult.code, signResult.message));
      return;
    }
    final ISignatureResult sResult = signResult.signatureResult;
    if (sResult == null) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Failed to sign with BizKey");
      owner.callback.onResult(new BindingResult(-65529,
          "Empty signing result"));
    } else {
      parameters.setSignatureResult(sResult);
      owner.callback.onResult(new BindingResult(parameters));
    }

  }
}
