/*
 * Declares the operations a fingerprint authenticator offers: setup and initialization with scene
 * ids, binding and authentication, key and binding checks, and cancel and release. The
 * asynchronous operations report back through IAuthenticatorCallback, and bind and authenticate
 * also take a state callback for progress and errors.
 */
package app.auth.seamless;

import android.support.annotation.NonNull;

import com.fennetix.uauth.UAuthApi;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.PasswordChangeResult;

public interface FingerprintApi {
  void release();

  void changePassword(Integer arg1, IAuthenticatorCallback<PasswordChangeResult> arg2,
      UAuthApi.IAuthenticatorStateCallback arg3);

  void authenticate(String arg1, Integer arg2, IAuthenticatorCallback<AuthenticateResult> arg3,
      UAuthApi.IAuthenticatorStateCallback arg4);

  void bind(String arg1, String arg2, Integer arg3, IAuthenticatorCallback<BindingResult> arg4,
      UAuthApi.IAuthenticatorStateCallback arg5);

  /**
   * FingerprintAuthenticator answers this byte-array overload at once with -65526.
   */
  void bind(String arg1, byte[] arg2, Integer arg3, IAuthenticatorCallback<BindingResult> arg4,
      UAuthApi.IAuthenticatorStateCallback arg5);

  void initialize(String arg1, int[] arg2, IAuthenticatorCallback<Boolean> arg3);

  boolean isBound(Integer arg1);

  void cancel();

  void setup(String arg1, int[] arg2,
      @NonNull IAuthenticatorCallback<Boolean> arg3);

  boolean isKeyValid(Integer arg1);

  /**
   * Removes the scene's binding (its key, and for the password its PIN); true when it is gone.
   */
  boolean removeBinding(Integer arg1);
}
