package com.fennetix.uauth;

import app.authresult.StringUtils2;
import app.keymaster.core.os.handler.MainHandler;
import app.auth.common.log.Logger;
import app.auth.remote.AuthenticateResultCallback;
import app.auth.remote.BindingResultCallback;
import app.auth.remote.BindingResultCleanupCallback;
import app.auth.remote.BiometricInitializer;
import app.auth.remote.NegativeBooleanCallback;
import app.auth.remote.NegativeBooleanForwarder;
import app.auth.remote.NewPasswordRetryContext;
import app.auth.remote.PasswordRetryContext;
import app.auth.remote.PayPassClickHandler;
import app.auth.seamless.FingerprintApi;
import app.auth.seamless.LegacySeamlessAuthenticator;
import app.auth.remote.seamless.PasswordAuthenticator;
import app.keymaster.legacy.TeltenoManager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fennetix.common.utils.ILogger;
import com.fennetix.uauth.authenticator.IAuthenticatorCallback;
import com.fennetix.uauth.model.AuthenticateResult;
import com.fennetix.uauth.model.BindingResult;
import com.fennetix.uauth.model.PasswordChangeResult;
import com.fennetix.uauth.model.UAuthException;
import com.fennetix.uauth.view.PayPassView;

/**
 * Static entry point whose state is shared by the whole process. UAuthApi.class is the monitor
 * guarding initialized, fingerprintSupported and runningAuthenticator.
 */
public class UAuthApi {

	/**
	 * Supported authenticator types
	 */
	public enum AuthenticatorType {
		/**
		 * RemoteAuthenticatorType parcels these by ordinal, so reordering or inserting constants
		 * changes how values written earlier are decoded.
		 */
		PASSWORD,
		FINGERPRINT,
		SEAMLESS,
	}

	public static boolean initialized = false;
	public static boolean fingerprintSupported = false;

	public static FingerprintApi fingerprintAuthenticator;
	public static FingerprintApi passwordAuthenticator;
	public static FingerprintApi seamlessAuthenticator;
	/**
	 * At most one bind or authenticate holds this slot. It is set by acquireRunningAuthenticator
	 * and cleared by clearRunningAuthenticator.
	 */
	public static FingerprintApi runningAuthenticator;

	/**
	 * Used by the overloads that take no state callback. It survives release(), and init only
	 * creates one when none is set.
	 */
	public static IAuthenticatorStateCallback stateCallback;

	public static void markInitialized() {
		setInitialized();
	}

	public static String getSdkVersion() {
		return "2.2.14-release";
	}

	public static void setLogger(ILogger logger) {
		Logger.setLogger(logger);
	}

	/**
	 * Initializes the authenticators. Later calls report the result of the first initialization.
	 * @param context Context used to query the fingerprint hardware
	 * @param userReference User reference
	 * @param authIds Authenticator ids
	 * @param callback Callback that accept the result of the initialization.
	 */
	public static void init(Context context, String userReference, final int[] authIds, IAuthenticatorCallback<Boolean> callback){
		// The whole init runs under the class lock, and the callback is invoked while the lock is
		// held.
		synchronized (UAuthApi.class) {
			// Repeat calls neither rebuild the authenticators nor re-query hardware. They only
			// replay fingerprintSupported.
			if (initialized) {
				callback.onResult(fingerprintSupported);
				return;
			}

			// A null context fails init but leaves initialized false, so a later call with a
			// context can still succeed.
			if (context == null) {
				Logger.instance.e(TAG, "Init Failed, context is null");
				callback.onResult(false);
				return;
			}

			if (stateCallback == null) {
				stateCallback = new StateCallbackImpl();
			}

			// The password and seamless authenticators are created regardless of fingerprint
			// support, and their initialize results are ignored.
			passwordAuthenticator = new PasswordAuthenticator(context);
			passwordAuthenticator.initialize(userReference, authIds, success -> {});

			seamlessAuthenticator = new LegacySeamlessAuthenticator();
			seamlessAuthenticator.initialize(userReference, authIds, success -> {});

			boolean isFingerprintSupported = false;
			final FingerprintManager fingerprintManager;
			// FingerprintManager is only queried from API 23; below that, fingerprint stays
			// unsupported.
			if (Build.VERSION.SDK_INT >= 23) { // Build.VERSION_CODES.M
				fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
				if (fingerprintManager != null) {
					// A missing USE_FINGERPRINT grant makes fingerprint count as unsupported
					// instead of failing init.
					if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
						isFingerprintSupported = fingerprintManager.isHardwareDetected();
					} else {
						Logger.instance.e(TAG, "UAuthApi: permission check failed: hasEnrolledFingerprints");
					}
				}
			}

			// Without fingerprint, initialization completes here so password and seamless can be
			// used, and the caller receives false.
			if (!isFingerprintSupported) {
				initialized = true;
				callback.onResult(false);
				return;
			}

			// On the fingerprint path this method never sets initialized itself. Completion and
			// the callback are handed to BiometricInitializer.
			TeltenoManager.initialize(context, new BiometricInitializer(context, callback, userReference, authIds));
		}
	}

	/**
	 * Same as the four-argument init with a null user reference.
	 */
	public static void init(Context context, final int[] authenticatorIds, IAuthenticatorCallback<Boolean> callback) {
		init(context, null, authenticatorIds, callback);
	}

	/**
	 * Releases the authenticators.
	 */
	public static synchronized void release(){
		// Does nothing before init. The authenticator fields keep their instances after release.
		if (UAuthApi.isInitialized()) {
			if (fingerprintAuthenticator != null) {
				fingerprintAuthenticator.release();
			}
			if (passwordAuthenticator != null) {
				passwordAuthenticator.release();
			}
			if (seamlessAuthenticator != null) {
				seamlessAuthenticator.release();
			}

			initialized = false;
		}
	}

	public static boolean isInitialized() {
		synchronized (UAuthApi.class) {
			return initialized;
		}
	}

	public static void setInitialized() {
		synchronized (UAuthApi.class) {
			initialized = true;
		}
	}

	/**
	 * Get the authenticator that is currently running
	 * @return the running authenticator, or null if there is none
	 */
	public static FingerprintApi getRunningAuthenticator() {
		synchronized (UAuthApi.class) {
			return runningAuthenticator;
		}
	}

	public static void clearRunningAuthenticator(){
		synchronized (UAuthApi.class) {
			runningAuthenticator = null;
		}
	}

	/**
	 * Cancel authentication if it's in the authentication procedure.
	 */
	public static void cancelRunningAuthentication() {
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			return;
		}

		FingerprintApi authApi = getRunningAuthenticator();
		if (authApi == null) {
			return;
		}

		// Called outside the lock, so the operation may already have finished by the time cancel
		// runs.
		authApi.cancel();
	}

	/**
	 * Returns false whenever any operation holds the slot, even one on the same authenticator.
	 * Callers report that as code 103.
	 */
	public static boolean acquireRunningAuthenticator(FingerprintApi api) {
		synchronized (UAuthApi.class) {
			if (runningAuthenticator == null) {
				runningAuthenticator = api;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Check if fingerprint authentication is supported on this device.
	 * @return true if fingerprint authentication is supported
	 */
	public static boolean isFingerprintAuthenticationSupported() {
		synchronized (UAuthApi.class) {
			if (!initialized) {
				Logger.instance.e(TAG, "UAuthApi not initialized");
				return false;
			}

			return fingerprintSupported;
		}
	}

	/**
	 * Returns the field as it currently stands, which may be null. A null type also yields null.
	 */
	public static FingerprintApi selectAuthenticator(AuthenticatorType type) {
		if (type == AuthenticatorType.FINGERPRINT) {
			return fingerprintAuthenticator;
		}

		if (type == AuthenticatorType.PASSWORD) {
			return passwordAuthenticator;
		}

		if(type == AuthenticatorType.SEAMLESS){
			return seamlessAuthenticator;
		}

		return null;
	}
	/**
	 * Check if user identity-sensitive data has bind to the authenticator before.
	 * @param type password/fingerprint
	 * @return true if user has done binding or registration before
	 */
	public static boolean isUserCredentialBinded(AuthenticatorType type, Integer authenticationScene) {
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			return false;
		}

		FingerprintApi api = selectAuthenticator(type);
		if (api == null) {
			Logger.instance.e(TAG, "Authenticator " + type.name() + " not supported");
			return false;
		}

		return api.isBound(authenticationScene);
	}

	/**
	 * Remove user identity-sensitive data that used for validating user identity.
	 * @param type password/fingerprint
	 * @return true if the operation is success
	 */
	public static boolean removeUserCredentialBinding(AuthenticatorType type, Integer authenticationScene){
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			return false;
		}

		FingerprintApi authenticator = selectAuthenticator(type);
		if (authenticator == null) {
			Logger.instance.e(TAG, "Authenticator authenticatorType not supported");
			return false;
		}

		return authenticator.removeBinding(authenticationScene);
	}

	/**
	 * Change user reference.
	 * @param userReferenceString User reference
	 * @param callback Callback that accept the result of the process.
	 */
	public static void changeUserReferenceString(String userReferenceString, int[] authenticatorIds, @NonNull IAuthenticatorCallback<Boolean> callback) {
		// Refused while an operation is running. Otherwise the same callback is handed to up to
		// three setup calls, wrapped for fingerprint and password, all made while holding the
		// class lock.
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			callback.onResult(false);
			return;
		}

		synchronized (UAuthApi.class) {
			if (runningAuthenticator != null) {
				Logger.instance.e(TAG, "UAuthApi is busy");
				callback.onResult(false);
			} else {
				// Fingerprint setup is skipped when fingerprint is unsupported.
				if (fingerprintSupported) {
					fingerprintAuthenticator.setup(userReferenceString, authenticatorIds, new NegativeBooleanCallback(callback));
				}

				passwordAuthenticator.setup(userReferenceString,authenticatorIds, new NegativeBooleanForwarder(callback));
				seamlessAuthenticator.setup(userReferenceString,authenticatorIds, callback);
			}
		}
	}
	private final static String TAG = "UAuthClientSDK.UAuthApi";

	/**
	 * Bind user secret to the authenticator.
	 * @param context Activity context for UI
	 * @param userReferenceString Reference string to user account
	 * @param pwdCipherInput User secret shall be used for authentication of user identity
	 * @param authenticationScene Authentication scene
	 * @param type authenticator type
	 * @param callback Callback accept the binding result
	 */
	public static void bindUserCredential(@NonNull Context context, final String userReferenceString, final String pwdCipherInput, final Integer authenticationScene, AuthenticatorType type, IAuthenticatorCallback<BindingResult> callback) {
		bindUserCredential(context, userReferenceString, pwdCipherInput, authenticationScene, type, callback, stateCallback);
	}

	/**
	 * Binds the user credential.
	 *
	 * @param context               The application context.
	 * @param userReferenceString   User id string.
	 * @param pwdCipherInput        The password cipher.
	 * @param authenticationScene   The authentication scope.
	 * @param type                  User credential binding type.
	 * @param callback              The event callback.
	 * @param stateCallback         The state callback.
	 */
	public static void bindUserCredential(@NonNull Context context, final String userReferenceString, final String pwdCipherInput,
										  final Integer authenticationScene, AuthenticatorType type,
										  IAuthenticatorCallback<BindingResult> callback,
										  IAuthenticatorStateCallback stateCallback) {
		// A null callback throws, because there would be nowhere to report the result.
		if (callback == null) {
			throw new UAuthException(-65530, "callback shall not be null");
		}

		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			// Result codes used here: -65529 not initialized, -65526 no authenticator for the
			// type, 103 busy, -65530 missing context.
			callback.onResult(new BindingResult(-65529));
			return;
		}

		FingerprintApi authApi = selectAuthenticator(type);
		if (authApi == null) {
			callback.onResult(new BindingResult(-65526));
			return;
		}

		// The busy check comes before the context check, so a busy authenticator is reported as
		// 103 even when the context is null.
		if (!acquireRunningAuthenticator(authApi)) {
			callback.onResult(new BindingResult(103));
			return;
		}

		// Only SEAMLESS may proceed with a null context.
		if (context == null && !type.equals(AuthenticatorType.SEAMLESS)) {
			clearRunningAuthenticator();
			StringUtils2.notifyResult(-65530, "context shall not be NULL", callback);
			return;
		}

		stateCallback.setContext(context);
		// This String overload wraps the callback in BindingResultCleanupCallback, while the
		// byte[] overload uses BindingResultCallback.
		authApi.bind(userReferenceString, pwdCipherInput, authenticationScene, new BindingResultCleanupCallback(callback), stateCallback);
	}

	/**
	 * Hash-input variant that uses the shared stateCallback.
	 */
	public static void bindUserCredential(@NonNull Context context, final String userReferenceString, final byte[] pwdHashInput, final Integer authenticationScene, AuthenticatorType type, IAuthenticatorCallback<BindingResult> callback) {
		bindUserCredential(context, userReferenceString, pwdHashInput, authenticationScene, type, callback, stateCallback);
	}

	/**
	 * Applies the same checks and result codes as the String-input bind.
	 */
	public static void bindUserCredential(@NonNull Context context, final String userReferenceString, final byte[] pwdHashInput,
										  final Integer authenticationScene, AuthenticatorType type,
										  IAuthenticatorCallback<BindingResult> callback,
										  IAuthenticatorStateCallback stateCallback) {
		if (callback == null) {
			throw new UAuthException(-65530, "callback shall not be null");
		}

		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			callback.onResult(new BindingResult(-65529));
			return;
		}

		FingerprintApi authApi = selectAuthenticator(type);
		if (authApi == null) {
			callback.onResult(new BindingResult(-65526));
			return;
		}

		if (!acquireRunningAuthenticator(authApi)) {
			callback.onResult(new BindingResult(103));
			return;
		}

		if (context == null && !type.equals(AuthenticatorType.SEAMLESS)) {
			clearRunningAuthenticator();
			StringUtils2.notifyResult(-65530, "context shall not be NULL", callback);
			return;
		}

		stateCallback.setContext(context);
		authApi.bind(userReferenceString, pwdHashInput, authenticationScene, new BindingResultCallback(callback), stateCallback);
	}

	/**
	 * Authenticates the user with fingerprint, password or the seamless authenticator.
	 * To cancel the authentication procedure, you can call {@link #cancelRunningAuthentication()}
	 * @param context Activity context
	 * @param id User reference
	 * @param authenticatorType password/fingerprint
	 * @param authenticationScene Authentication scene
	 * @param callback Callback that accept the authentication result
	 */
	public static void authenticate(@NonNull Context context, final String id, Integer authenticationScene, AuthenticatorType authenticatorType, IAuthenticatorCallback<AuthenticateResult> callback) {
		// Uses the shared stateCallback, created by init or replaced through
		// setAuthenticatorStateCallback.
		authenticate(context, id, authenticationScene, authenticatorType, callback, stateCallback);
	}

	/**
	 * Authenticates the user credential.
	 *
	 * @param context               The application context.
	 * @param id                    User id string.
	 * @param authenticationScene   The authentication scope.
	 * @param authenticatorType     User credential authenticator type.
	 * @param callback              The event callback.
	 * @param stateCallback         The state callback.
	 */
	public static void authenticate(@NonNull Context context, final String id, Integer authenticationScene,
									AuthenticatorType authenticatorType,
									IAuthenticatorCallback<AuthenticateResult> callback,
									IAuthenticatorStateCallback stateCallback) {
		if (callback == null) {
			throw new UAuthException(-65530, "Null callback");
		}

		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			callback.onResult(new AuthenticateResult(-65529));
			return;
		}

		FingerprintApi authApi = selectAuthenticator(authenticatorType);
		if (authApi == null) {
			callback.onResult(new AuthenticateResult(-65526));
			return;
		}

		// A second authenticate or bind started before this one clears the slot receives code 103.
		if (!acquireRunningAuthenticator(authApi)) {
			callback.onResult(new AuthenticateResult(103));
			return;
		}

		if (context == null && !authenticatorType.equals(AuthenticatorType.SEAMLESS)) {
			clearRunningAuthenticator();
			callback.onResult(new AuthenticateResult(-65530,"context shall not be NULL"));
			return;
		}

		stateCallback.setContext(context);
		authApi.authenticate(id, authenticationScene, new AuthenticateResultCallback(callback), stateCallback);
	}

	/**
	 * Unlike bind and authenticate, this never claims runningAuthenticator, so it is never refused
	 * as busy. Only the password authenticator is used.
	 */
	public static void changePassword(@NonNull Context context, Integer authenticationScene, IAuthenticatorCallback<PasswordChangeResult> callback){
		if (callback == null) {
			throw new UAuthException(-65530, "callback is not nullable");
		}
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not initialized");
			callback.onResult(new PasswordChangeResult(false));
			return;
		}
		FingerprintApi passwordAuthApi = passwordAuthenticator;

		if (passwordAuthApi == null) {
			callback.onResult(new PasswordChangeResult(false));
			return;
		}

		if (context == null) {
			callback.onResult(new PasswordChangeResult(-65530,"context shall not be NULL"));
			return;
		}

		stateCallback.setContext(context);
		passwordAuthApi.changePassword(authenticationScene, callback, stateCallback);
	}

	/**
	 * Replaces the authenticator state callback used by the methods that do not take one.
	 * @param callback Authenticator state callback.
	 * @see IAuthenticatorStateCallback
	 */
	public static void setAuthenticatorStateCallback(IAuthenticatorStateCallback callback) {
		// Replacement is only accepted after init, and null is ignored so the previous callback
		// stays in place.
		if (!isInitialized()) {
			Logger.instance.e(TAG, "UAuthApi not inited");
			return;
		}

		if (callback == null) {
			Logger.instance.e(TAG, "Invalid authenticator state callback");
			return;
		}
		stateCallback = callback;
	}

	public interface IAuthenticatorStateCallback {
		/**
		 * It will be invoked when the fingerprint authentication starts.
		 */
		void onStartFingerprintAuthentication();

		/**
		 * It will be invoked when a read finger is not recognized.
		 */
		void onFingerprintAuthenticationFailed();

		/**
		 * Callback on a fingerprint authentication error.
		 * @param status error code
		 * @param errString error string
		 */
		void onFingerprintAuthenticationError(int status, CharSequence errString);

		void onFingerprintAuthenticationHelp(int status, CharSequence helpString);

		/**
		 * It will be invoked when the password need to be fetched from user to verify the user identity
		 */
		void onStartPasswordAuthentication(PasswordContext passwordContext);

		/**
		 * Callback on a password authentication error.
		 * @param status result code
		 * @param errString error string
		 */
		void onPasswordAuthenticationError(int status, CharSequence errString);

		void onPasswordAuthenticationHelp(int status, CharSequence helpString);

		/**
		 * It will be invoked when the fingerprint authentication succeeds.
		 */
		void onFingerprintAuthenticationSucceed();

		void onFingerprintAuthenticationCancelled();

		/**
		 * It will be invoked when the password need to be fetched from user to bind to the SDK.
		 */
		void onStartPasswordBinding(PasswordContext context);

		/**
		 * It will be invoked when the current password need to be fetched from user before changing it.
		 */
		void onPreparePasswordChange(PasswordContext context);

		/**
		 * It will be invoked when user needs to input new password.
		 */
		void onFinishPasswordChange(PasswordContext context);

		/**
		 * @param context Context used to show the fingerprint or password views
		 */
		void setContext(@NonNull Context context);

		/**
		 * The context to submit the user password and report password
		 * operation status when confirming the credential.
		 */
		interface PasswordContext {

			/**
			 * Submits the password.
			 *
			 * @param password The input password.
			 */
			void submitPassword(String password);

			/**
			 * Reports the result of password operation.
			 *
			 * @param errorCode The error code.
			 */
			void reportResult(int errorCode);
		}
	}

	/**
	 * Default implementation of IAuthenticatorStateCallback,
	 * showing progress, error and password dialogs.
	 */
	public static class StateCallbackImpl implements IAuthenticatorStateCallback {

		/**
		 * Set through setContext before each operation. Every hook below reads it for strings and
		 * dialogs, so it must be set before any hook fires.
		 */
		public Context context;
		/**
		 * Static, so all instances share a single progress dialog, and showing one dismisses
		 * whichever was showing.
		 */
		public static ProgressDialog progressDialog;
		public long progressShownAt = 0;

		@Override
		public void onStartFingerprintAuthentication() {
			Logger.instance.d(TAG,"start fingerprint authentication");
			postProgress(AuthenticatorType.FINGERPRINT, context.getString(R.string.uauth_hint_press_finger), true);
		}

		@Override
		public void onFingerprintAuthenticationFailed() {
			Logger.instance.d(TAG,"fingerprint authentication fails");
			postProgress(AuthenticatorType.FINGERPRINT, context.getString(R.string.uauth_hint_authenticate_retry), true);
		}

		@Override
		public void onFingerprintAuthenticationError(int errMsgId, CharSequence errString) {
			String message;
			String errorMessage = "failed in fingerprint authentication with code = " + errMsgId +
					", hint = " + errString;
			Logger.instance.e(TAG, errorMessage);
			// Codes 104 and 25 get specific hints; every other code gets the generic check-the-log
			// hint.
			switch (errMsgId) {
				case 104:
					message = context.getString(R.string.uauth_hint_not_enroll_any_fingerprint);
					break;
				case 25:
					message = context.getString(R.string.uauth_hint_failed_too_many_times);
					break;
				default:
					message = context.getString(R.string.uauth_hint_authenticate_failed_and_need_to_check_log);
					break;
			}
			final String finalMessage = message;
			// Dialogs are created on the main handler, so this hook may be called from any thread.
			MainHandler.getInstance().handler.post(new Runnable() {
				@Override
				public void run() {
					showFingerprintError(finalMessage);
				}
			});
		}

		@Override
		public void onFingerprintAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			// An empty hint with 1021–1023 is silently ignored. "".equals only matches a String,
			// so an empty CharSequence of another class falls through to the retry hint.
			if ("".equals(helpString) && (helpMsgId == 1021 ||
					helpMsgId == 1022 ||
					helpMsgId == 1023)) {
				return;
			}

			// 1024 and 1025 show key-preparation hints instead of the retry hint.
			if (helpMsgId == 1024) {
				postProgress(AuthenticatorType.FINGERPRINT, context.getString(R.string.uauth_hint_prepare_key), true);
				return;
			}

			if (helpMsgId == 1025) {
				postProgress(AuthenticatorType.FINGERPRINT, context.getString(R.string.uauth_hint_prepare_key_again), true);
				return;
			}

			String message = "authenticate fingerprint help with help code = " + helpMsgId +
					", hint = " + helpString;
			Logger.instance.d(TAG, message);

			postProgress(AuthenticatorType.FINGERPRINT, context.getString(R.string.uauth_hint_authenticate_retry), true);
		}


		@Override
		public void onStartPasswordAuthentication(final PasswordContext context) {
			// The parameter shadows the field, so the field is reached through this.context.
			postPasswordDialog(context, this.context.getString(R.string.uauth_hint_input_password));
		}

		/**
		 * Backing out of a cancelable progress dialog also cancels the running authentication.
		 */
		private void onProgressCancelled(DialogInterface dialog) {
			UAuthApi.cancelRunningAuthentication();
			dismissProgressDelayed();
		}

		@Override
		public void onPasswordAuthenticationError(int errMsgId, CharSequence errString) {
			String message;

			String errorMessage = "failed in fingerprint authentication with code = " + errMsgId +
					", hint = " + errString;
			Logger.instance.e(TAG, errorMessage);
			// Codes 102, 105–109 and -53135 have specific hints; any other code gets the generic
			// hint.
			switch (errMsgId) {
				case 102:
					message = context.getString(R.string.uauth_hint_not_bind_yet);
					break;
				case 105:
					message = context.getString(R.string.uauth_hint_invalid_scene);
					break;
				case 106:
					message = context.getString(R.string.uauth_hint_already_bind);
					break;
				case 107:
					message = context.getString(R.string.uauth_hint_wrong_pwd);
					break;
				case 108:
					message = context.getString(R.string.uauth_hint_different_pwd_error);
					break;
				case 109:
					message = context.getString(R.string.uauth_hint_failed_too_many_times);
					break;
				case -53135:
					message = context.getString(R.string.uauth_hint_already_bind_and_pwd_invalid);
					break;
				default:
					message = context.getString(R.string.uauth_hint_authenticate_failed_and_need_to_check_log);
					break;
			}

			final String finalMessage = message;
			MainHandler.getInstance().handler.post(new Runnable() {
				@Override
				public void run() {
					showPasswordError(finalMessage);
				}
			});
		}

		@Override
		public void onPasswordAuthenticationHelp(int status, CharSequence helpString) {
			// 1010 only hides the progress dialog. 1011 and 1012 show non-cancelable progress, and
			// any other status is ignored.
			if (status == 1010) {
				dismissProgressDelayed();
				return;
			}

			String hint;
			AuthenticatorType type;
			if (status == 1011) {
				type = AuthenticatorType.PASSWORD;
				hint = context.getString(R.string.uauth_hint_binding);
			} else if (status == 1012) {
				type = AuthenticatorType.PASSWORD;
				hint = context.getString(R.string.uauth_hint_authenticating);
			} else {
				return;
			}

			postProgress(type, hint, false);
		}

		@Override
		public void onFinishPasswordChange(PasswordContext passwordContext) {
			// Wraps the context in NewPasswordRetryContext before asking for the new password.
			postPasswordDialog(new NewPasswordRetryContext(this, passwordContext), context.getString(R.string.uauth_hint_input_new_password));
		}

		@Override
		public void onFingerprintAuthenticationSucceed() {
			Logger.instance.d(TAG, "fingerprint authentication succeeds");
			dismissProgressDelayed();
		}

		@Override
		public void onStartPasswordBinding(PasswordContext context) {
			// Wraps the context in PasswordRetryContext before showing the binding password
			// dialog.
			postPasswordDialog(new PasswordRetryContext(this, context), this.context.getString(R.string.uauth_hint_input_password));
		}

		@Override
		public void onFingerprintAuthenticationCancelled() {
			Logger.instance.d(TAG, "fingerprint authentication cancelled");
			dismissProgressDelayed();
		}

		@Override
		public void onPreparePasswordChange(PasswordContext context) {
			// password dialog
			postPasswordDialog(context, this.context.getString(R.string.uauth_hint_input_pre_password));
		}

		/**
		 * Posted to the main handler so the dialog is built on the UI thread.
		 */
		public final void postProgress(AuthenticatorType type, final String msg, final boolean shallCancel) {
			MainHandler.getInstance().handler.post(new Runnable() {
				@Override
				public void run() {
					showProgress(msg, shallCancel);
				}
			});
		}

		private void hideProgress() {
			dismissProgress();
		}

		public final void dismissProgress() {
			// The static reference is only cleared when the dialog was showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		public final void dismissDialog(AlertDialog alertDialog) {
			if (alertDialog != null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
		}

		// Keeps the progress dialog visible for at least 500 ms
		public final void dismissProgressDelayed() {
			// Example: shown 200 ms ago gives a 300 ms delay, while 700 ms ago hides at once. If
			// nothing was shown yet, progressShownAt is 0 and the delay is 0.
			long shownDuration = System.currentTimeMillis() - progressShownAt;
			MainHandler.getInstance().handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideProgress();
				}
			}, shownDuration >= 500 ? 0 : 500 - shownDuration);
		}

		private void showProgress(String hint, boolean shallCancel) {
			// The timestamp is taken before replacing the dialog, so the delayed dismiss measures
			// from the newest dialog.
			progressShownAt = System.currentTimeMillis();
			dismissProgress();

			// Created as indeterminate and cancelable so the cancel listener is attached.
			progressDialog = ProgressDialog.show(context, "", hint, true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							onProgressCancelled(dialog);
						}
					});
			// This overrides the cancelable flag given to show. When it is false, back cannot
			// dismiss the dialog, so cancellation is never triggered from it.
			progressDialog.setCancelable(shallCancel);
		}

		private void showPasswordDialog(final PasswordContext passwordContext, String hintText) {
			int themeId = R.style.dialog_pin_theme;
			View passwordDialogView = LayoutInflater.from(context).inflate(R.layout.view_pwd_dialog, null);

			// Neither back nor an outside touch closes this dialog. It only closes through code
			// holding it, such as PayPassClickHandler.
			final AlertDialog dialog = new AlertDialog.Builder(context, themeId).create();
			dialog.setCancelable(false);
			dialog.show();
			dialog.getWindow().setDimAmount(0.4f);
			Window window = dialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setContentView(passwordDialogView);
			dialog.setCanceledOnTouchOutside(false);
			window.setWindowAnimations(R.style.dialogOpenAnimation);
			window.setGravity(Gravity.BOTTOM);

			// view_pwd_dialog must contain a PayPassView with id pay_View, otherwise this cast or
			// the following calls fail.
			PayPassView payView = (PayPassView) passwordDialogView.findViewById(R.id.pay_View);
			payView.setPayClickListener(new PayPassClickHandler(this, passwordContext, dialog));
			payView.setHintText(hintText);
			dialog.setCancelable(false);
			dialog.show();
		}

		private void showPasswordError(String message) {
			// Errors hide the progress dialog immediately, without the 500 ms minimum.
			dismissProgress();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setTitle(context.getString(R.string.uauth_hint_authenticate_error));
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		private void showFingerprintError(String message) {
			dismissProgress();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(message).setTitle(context.getString(R.string.uauth_hint_authenticate_error));
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		public final void postPasswordDialog(final PasswordContext passwordContext, final String hintText) {
			MainHandler.getInstance().handler.post(new Runnable() {
				@Override
				public void run() {
					showPasswordDialog(passwordContext, hintText);
				}
			});
		}

		@Override
		public void setContext(@NonNull Context context) {
			this.context = context;
		}
	}
}
