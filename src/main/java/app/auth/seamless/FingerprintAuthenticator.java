/*
 * Implements FingerprintApi on top of a static signing and key layer and holds only a weak
 * reference to the Android context. Binding is a chain: bind checks the context and enrolled
 * fingerprints, then startKeyPreparation queues a key-preparation task. BindingTask turns that
 * task's result into an authorize-and-sign request, and SignCallback returns the BindingResult.
 * authenticate checks the same preconditions and goes straight to the sign request, ending in
 * AuthenticateSignCallback. isKeyValid and isBound look scene ids up in SceneRegistry, and a
 * binding failure with code 4, 5 or 22 may move to another key slot and retry once.
 */
package app.auth.seamless;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fennetix.common.utils.JsonUtils;
import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateParameters;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.PasswordChangeResult;
import com.fennetix.uauth.model.UAuthException;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public class FingerprintAuthenticator implements FingerprintApi {
  /**
   * The reference is weak, so the authenticator does not keep the context alive. setup,
   * initialize, bind and authenticate each check it for null and fail early.
   */
  public WeakReference<Context> contextRef;

  /**
   * Construction fails with UAuthException -65529 when the static layer reports no supported core.
   */
  public FingerprintAuthenticator(Context context) {
    if (!a.b.a.c.CoreSwitch.hasSupportedCore()) {
      throw new UAuthException(
          -65529,
          "Failed to construct authenticator");
    }
    contextRef = new WeakReference<>(context);
  }

  @Override
  public void cancel() {
    a.b.a.c.CoreSwitch.cancel();
  }

  @Override
  public void release() {
    // Clears the shared task queue obtained through getInstance, so work queued by any caller of
    // that queue is dropped.
    a.b.a.b.f.WrapperTaskQueue.getInstance().clear();
  }

  @Override
  public void setup(String id, final int[] scenes,
      @NonNull final IAuthenticatorCallback<Boolean> callback) {
    // A cleared context ends setup with false before reset is called.
    final Context context = contextRef.get();
    if (context == null) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Reference to context is not valid");
      callback.onResult(false);
      return;
    }
    // initialize builds the same request, but this method also calls a.b.a.a.TeltenoWrapperApi.reset() first.
    a.b.a.a.TeltenoWrapperApi.reset();
    a.b.a.b.f.InitRequest req;
    // Both branches build the same request; userReference is set only when id is non-null.
    if (id == null) {
      req = new a.b.a.b.f.InitRequest(null);
      req.sceneIds = scenes;
    } else {
      req = new a.b.a.b.f.InitRequest(null);
      req.sceneIds = scenes;
      req.userReference = id;
    }
    // The lambda reports true only for code zero.
    a.b.a.a.TeltenoWrapperApi.init(
        context,
        result -> {
          if (result.code != 0) {
            a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "init biometric failed");
            callback.onResult(false);
            return;
          }
          callback.onResult(true);
        }, req
    );
  }

  @Override
  public void authenticate(String subjectId,
      Integer sceneId,
      IAuthenticatorCallback<AuthenticateResult> callback,
      UAuthApi.IAuthenticatorStateCallback stateCallback) {
    // Each call creates a fresh KeyProvider and parameters object, and AuthenticateSignCallback
    // fills the parameters only on success.
    final a.b.a.b.c.KeyProvider holder = new a.b.a.b.c.KeyProvider();
    final AuthenticateParameters parameters
        = new AuthenticateParameters();
    final Context context = contextRef.get();
    // Both early failures report to the callback and to the state callback. When no fingerprint is
    // enrolled, the result carries -65529 but the state callback gets 104.
    if (context == null) {
      a.c.c.a.b.WrapperLog.w("LegacySecureFingerprintAuthenticator", "Reference to context is not valid");
      callback.onResult(new AuthenticateResult(-65531, "Reference to context is not valid"));
      stateCallback.onFingerprintAuthenticationError(-65531, null);
      return;
    }
    a.b.a.c.a.FingerprintSupport hardwareSupport
        = new a.b.a.c.a.FingerprintSupport(context);
    if (!hardwareSupport.hasEnrolledFingerprints()) {
      a.c.c.a.b.WrapperLog.w("LegacySecureFingerprintAuthenticator", "user has not enrolled any fingerprint in system.");
      callback.onResult(new AuthenticateResult(-65529,
          "user has not enrolled any fingerprint in system."));
      stateCallback.onFingerprintAuthenticationError(
          104,
          "user has not enrolled any fingerprint in system.");
      return;
    }
    // The subject pairs the subject id with the scene id and is Gson JSON, then UTF-8, then Base64
    // with DEFAULT flags, the same encoding BindingTask uses.
    final AuthenticateParameters.Subject sj
        = new AuthenticateParameters.Subject(subjectId, sceneId);

    final String subject
        = Base64.encodeToString(
        JsonUtils.gson.toJson(sj, AuthenticateParameters.Subject.class).getBytes(
            StandardCharsets.UTF_8), Base64.DEFAULT);
    a.b.a.b.f.SignRequest req = new a.b.a.b.f.SignRequest(null);
    req.context = context;
    req.sceneId = sceneId;
    req.subject = subject;
    req.provider = holder;
    // State events from the signing layer reach the caller through the inner adapter, which holds
    // the caller's state callback.
    req.stateCallback = new StateCallbackAdapter(stateCallback);
    a.b.a.a.TeltenoWrapperApi.requestAuthorizeAndSign(
        new AuthenticateSignCallback(this, callback, stateCallback, parameters),
        req);
  }

  @Override
  public void bind(String subjectId, byte[] data,
      Integer sceneId,
      IAuthenticatorCallback<BindingResult> callback, UAuthApi.IAuthenticatorStateCallback stateCallback) {
    // Raw-data binding is refused at once with -65526, and the state callback is not called.
    callback.onResult(new BindingResult(-65526,
        "Fingerprint based authenticate signing under raw mode is not supported"));
  }

  @Override
  public boolean isKeyValid(final Integer sceneId) {
    // ret stays false unless the registry is initialized and the scene id maps to a non-empty
    // name. In that case it is true only if removeAuthKey with false returns code 0. For an
    // unregistered scene the warning is logged and the key layer is not called.
    boolean ret = false;
    boolean initialized = a.b.a.b.b.SceneRegistry.getInstance().isInitialized();
    String sceneName = a.b.a.b.b.SceneRegistry.getInstance().getScenes().get(sceneId);
    if (initialized) {
      if (!a.b.a.a.TeltenoWrapperApi.isNullOrEmpty(sceneName)) {
        ret = a.b.a.c.CoreSwitch.removeAuthKey(sceneName, false).code == 0;
      } else {
        a.c.c.a.b.WrapperLog.w("Telteno.TeltenoWrapperApi", "telteno: scene not registered in init. please make sure");
      }
    } else {
      a.c.c.a.b.WrapperLog.w("Telteno.TeltenoWrapperApi", "telteno: not initialized yet");
    }
    return ret;
  }


  /**
   * isKeyValid asks the key core to remove the scene's auth key (keeping the app key) and reports
   * whether that succeeded.
   */
  @Override
  public boolean removeBinding(Integer sceneId) {
    // So removeBinding and isKeyValid return the same value for the same scene.
    return isKeyValid(sceneId);
  }

  /**
   * Queues a PrepareAuthKeyTask for the scene with a new BindingTask as its listener, so binding
   * continues asynchronously when preparation ends. The scene is unboxed, so a null scene throws
   * NullPointerException before anything is queued.
   */
  public final void startKeyPreparation(Context context,
      final String subjectId,
      final String subjectTag,
      final Integer scene,
      final IAuthenticatorCallback<BindingResult> callback,
      UAuthApi.IAuthenticatorStateCallback stateCallback) {
    // Each call gets its own KeyProvider, shared with the later sign request through the holder.
    final ProviderHolder holder = new ProviderHolder(new a.b.a.b.c.KeyProvider());
    final BindingTask task
        = new BindingTask(FingerprintAuthenticator.this,
        callback, subjectId, subjectTag,
        scene,
        context, holder,
        stateCallback);
    int sceneId = scene;
    a.c.c.a.b.WrapperLog.i("Telteno.TeltenoWrapperApi", "telteno: starting prepare auth key: %d", sceneId);
    a.b.a.b.f.WrapperTask prepareTask = new a.b.a.b.f.PrepareAuthKeyTask(sceneId, false, true);
    prepareTask.resultListener = task;
    // If the task cannot be added, the callback gets -65529.
    if (!a.b.a.b.f.WrapperTaskQueue.getInstance().addTask(prepareTask, new a.b.a.b.a.PrepareKeyResult())) {
      a.c.c.a.b.WrapperLog.d("Telteno.TeltenoWrapperApi", "telteno: add prepareAuthKey task failed.");
      callback.onResult(new BindingResult(-65529, "add prepareAuthKey task failed"));
    }
  }

  /**
   * Decides whether a failed binding is retried with another key slot. Codes other than 4, 5 and
   * 22, success included, go straight to the caller.
   */
  private void handleBindingResult(IAuthenticatorCallback<BindingResult> callback, UAuthApi.IAuthenticatorStateCallback stateCallback, Context context, String subjectId, String subjectTag, Integer subjectVersion, @NonNull BindingResult r) {
    if (r.getErrorCode() == 4
            || r.getErrorCode() == 5
            || r.getErrorCode() == 22) {
      // Switch to the next enabled key provider, if any remains
      int provider = -1;
      // current is a snapshot used only for the range check; the loop then advances the static
      // slot index itself.
      int current = a.b.a.c.CoreSwitch.currentSlot;
      // Only indices 1 to 4 can advance. The static index is incremented before each lookup and
      // stays moved even if no enabled entry is found. For example, from 2 with entry 3 disabled
      // and entry 4 enabled, the index goes 3 then 4, installs a.b.a.c.EmptySlot4, and provider becomes
      // 4.
      if (current >= 1 && current < 5) {
        do {
          if (a.b.a.c.CoreSwitch.supportedSlots.get(++a.b.a.c.CoreSwitch.currentSlot, false)) {
            switch (a.b.a.c.CoreSwitch.currentSlot) {
              case 1:
                a.b.a.c.CoreSwitch.setCore(new a.b.a.c.Keymaster3Slot());
                break;
              case 2:
                a.b.a.c.CoreSwitch.setCore(new a.b.a.c.Api28Slot());
                break;
              case 3:
                a.b.a.c.CoreSwitch.setCore(new a.b.a.c.KeymasterLegacySlot());
                break;
              case 4:
                a.b.a.c.CoreSwitch.setCore(new a.b.a.c.EmptySlot4());
                break;
              case 5:
                a.b.a.c.CoreSwitch.setCore(new a.b.a.c.EmptySlot5());
                break;
              default:
                a.b.a.c.CoreSwitch.setCore(null);
                a.b.a.c.CoreSwitch.currentSlot = -1;
                break;
            }
            provider = a.b.a.c.CoreSwitch.currentSlot;
            break;
          }
        } while (a.b.a.c.CoreSwitch.currentSlot < a.b.a.c.CoreSwitch.supportedSlots.size());
      }
      // provider stays -1 when the slot was outside 1 to 4 or no later enabled slot was found, and
      // the original failed result is returned unchanged.
      if (provider < 0) {
        callback.onResult(r);
      } else {
        // Before retrying, the state callback gets help code 1025, where bind sent 1024 for the
        // first attempt. The retry's result is reported directly and does not pass through this
        // method again, so each bind call switches slots at most once.
        stateCallback.onFingerprintAuthenticationHelp(
                1025,
                null);
        startKeyPreparation(
                context, subjectId, subjectTag, subjectVersion,
                result -> {
                  // On the retry, success or failure also reaches the state callback before the
                  // final result goes to the caller.
                  if (result.getErrorCode() == 0) {
                    stateCallback.onFingerprintAuthenticationSucceed();
                  } else {
                    stateCallback.onFingerprintAuthenticationError(result.getErrorCode(), null);
                  }
                  callback.onResult(result);
                }, stateCallback
        );
      }
    } else {
      callback.onResult(r);
    }
  }

  @Override
  public void changePassword(Integer oldScene,
      IAuthenticatorCallback<PasswordChangeResult> callback, UAuthApi.IAuthenticatorStateCallback stateCallback) {
    // Always fails with -65526 and sends no state callback events.
    callback.onResult(
        new PasswordChangeResult(
            -65526,
            "Fingerprint doesn't support to change password!")
    );
  }

  @Override
  public void bind(String subjectId,
      final String subjectTag,
      final Integer subjectVersion,
      IAuthenticatorCallback<BindingResult> callback,
      UAuthApi.IAuthenticatorStateCallback stateCallback) {
    // This strong local copy is captured by the lambda below, so a retry reuses this context even
    // if the weak reference clears meanwhile.
    Context context = contextRef.get();
    if (context == null) {
      a.c.c.a.b.WrapperLog.w("LegacySecureFingerprintAuthenticator", "Reference to context is not valid");
      callback.onResult(new BindingResult(
          -65531,
          "Reference to context is not valid"
      ));
      stateCallback.onFingerprintAuthenticationError(
          -65531, null
      );
      return;
    }
    a.b.a.c.a.FingerprintSupport hardwareSupport
        = new a.b.a.c.a.FingerprintSupport(context);
    // Same preconditions and codes as authenticate: -65529 in the BindingResult and 104 for the
    // state callback.
    if (!hardwareSupport.hasEnrolledFingerprints()) {
      a.c.c.a.b.WrapperLog.w("LegacySecureFingerprintAuthenticator", "user has not enrolled any fingerprint in system.");
      callback.onResult(new BindingResult(
          -65529, "user has not enrolled any fingerprint in system."
      ));
      stateCallback.onFingerprintAuthenticationError(104, "user has not enrolled any fingerprint in system.");
      return;
    }

    // Help code 1024 marks the start of the first binding attempt.
    stateCallback.onFingerprintAuthenticationHelp(
        1024, null
    );
    startKeyPreparation(
        context, subjectId, subjectTag, subjectVersion,
        r -> handleBindingResult(callback, stateCallback, context, subjectId, subjectTag, subjectVersion, r),
        stateCallback
    );
  }

  @Override
  public void initialize(String id,
      final int[] scene, final IAuthenticatorCallback<Boolean> callback) {
    Context context = contextRef.get();
    if (context == null) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Reference to context is not valid");
      callback.onResult(false);
      return;
    }
    a.b.a.b.f.InitRequest req;
    if (id == null) {
      req = new a.b.a.b.f.InitRequest(null);
      req.sceneIds = scene;
    } else {
      req = new a.b.a.b.f.InitRequest(null);
      req.sceneIds = scene;
      req.userReference = id;
    }
    // Same request as setup, with InitCallback mapping the code to true or false.
    a.b.a.a.TeltenoWrapperApi.init(context, new InitCallback(this, callback), req);
  }

  @Override
  public boolean isBound(final Integer scene) {
    // An unknown scene id defaults to an empty name and returns false. Otherwise the scene counts
    // as bound only when an auth key exists and is valid, checked with false. A null scene throws
    // NullPointerException on intValue.
    String sceneName = a.b.a.b.b.SceneRegistry.getInstance().getScenes().get(scene.intValue(), "");
    if (a.b.a.a.TeltenoWrapperApi.isNullOrEmpty(sceneName)) {
      a.c.c.a.b.WrapperLog.e("LegacySecureFingerprintAuthenticator", "Bad scene");
      return false;
    }
    return a.b.a.c.CoreSwitch.hasAuthKey(sceneName) && a.b.a.c.CoreSwitch.isAuthKeyValid(sceneName, false);
  }

  /**
   * It is an inner class, so it is created through an instance, as BindingTask does with
   * authenticator.new. It stores the caller's state callback in a public field for the signing
   * layer's StateCallback type.
   */
  public class StateCallbackAdapter implements a.b.a.b.c.StateCallback {
    public UAuthApi.IAuthenticatorStateCallback stateCallback;

    public StateCallbackAdapter(UAuthApi.IAuthenticatorStateCallback callback) {
      this.stateCallback = callback;
    }
  }
}
