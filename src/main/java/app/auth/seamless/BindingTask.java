/*
 * Runs the second step of fingerprint binding once an auth key has been prepared. On a zero
 * preparation code it builds the subject as Base64 of the subject's JSON. It puts the prepared
 * public key and the application key into a BindingParameters. It then starts an
 * authorize-and-sign request whose result goes to SignCallback with those parameters. A nonzero
 * preparation code ends the flow by passing that code to the callback.
 */
package app.auth.seamless;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AttestablePubKeyModel;
import com.fennetix.uauth.model.BindingParameters;
import com.fennetix.uauth.model.BindingResult;

import java.nio.charset.StandardCharsets;

public class BindingTask implements a.b.a.b.a.ResultListener {
  public final Context context;
  public final FingerprintAuthenticator authenticator;
  public final ProviderHolder holder;
  public final UAuthApi.IAuthenticatorStateCallback stateCallback;
  public final String subjectId;
  public final String subjectTag;
  public final Integer subjectVersion;
  public final IAuthenticatorCallback<BindingResult> callback;

  public BindingTask(FingerprintAuthenticator fingerprintAuthenticator,
      IAuthenticatorCallback<BindingResult> callback,
      String subjectId,
      String subjectTag,
      Integer subjectVersion,
      Context context, ProviderHolder holder,
      UAuthApi.IAuthenticatorStateCallback stateCallback) {
    this.authenticator = fingerprintAuthenticator;
    this.callback = callback;
    this.subjectId = subjectId;
    this.subjectTag = subjectTag;
    this.subjectVersion = subjectVersion;
    this.context = context;
    this.holder = holder;
    this.stateCallback = stateCallback;
  }

  @Override
  public void onResult(@NonNull a.b.a.b.a.TaskResult result) {
    a.b.a.b.a.PrepareKeyResult prepareResult = (a.b.a.b.a.PrepareKeyResult) result;
    // A failure is reported only to the result callback, not the state callback, and the logged
    // text is the preparation result's own message.
    if (prepareResult.code != 0) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", prepareResult.message);
      callback.onResult(new BindingResult(prepareResult.code));
      return;
    }
    final BindingParameters.Subject sj
        = new BindingParameters.Subject(subjectId, subjectTag, subjectVersion,
        UAuthApi.AuthenticatorType.FINGERPRINT);
    final BindingParameters bp
        = new BindingParameters();
    // The subject is the Gson JSON of subject id, tag, version and the FINGERPRINT type, encoded
    // as UTF-8 and then Base64 with DEFAULT flags, so long subjects carry line breaks every 76
    // characters.
    final String subject
        = Base64.encodeToString(
        JsonUtils.gson.toJson(sj, BindingParameters.Subject.class).
            getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    if (subject == null) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "build binding Subject failed");
      callback.onResult(new BindingResult(-65531,
          "Failed to convert binding subject into json"));
    } else {

      // The public key comes from the preparation result, while the application key is read from a
      // static source on each call. A NullPointerException while setting it ends the flow with
      // -65529 before any signing starts.
      bp.setBusinessKey(prepareResult.pubKeyModel);
      AttestablePubKeyModel appKey = a.b.a.c.CoreSwitch.getAppKeyModel();
      try {
        bp.setApplicationKey(appKey);
      } catch (NullPointerException npe) {
        a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Unexpected null application Key");
        callback.onResult(new BindingResult(-65529,
            "Invalid Application Key"));
        return;
      }
      // The sign request is constructed with a null argument and then filled field by field. Its
      // provider is the KeyProvider that startKeyPreparation created alongside this task.
      a.b.a.b.f.SignRequest req = new a.b.a.b.f.SignRequest(null);
      req.context = context;
      // The subject version goes in the sceneId slot, where authenticate() puts the scene id.
      req.sceneId = subjectVersion;
      req.subject = subject;
      req.provider = holder.provider;
      req.stateCallback = authenticator.new StateCallbackAdapter(stateCallback);
      // bp is handed on to SignCallback, which adds the signature result to it before reporting
      // the BindingResult.
      a.b.a.a.TeltenoWrapperApi.requestAuthorizeAndSign(new SignCallback(this, bp), req);
    }
  }
}
