/*
 * Bridges an Android service binding into Api28TeltenoCore's static state: on connect it wraps the
 * binder as the authenticator service, marks support as available and reports success to the
 * stored callback; on disconnect it clears the service and connection references.
 */
package app.keymaster.legacy;

import app.keymaster.core.remote.TeltenoService;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennetix.uauth.authenticator.IAuthenticatorCallback;

/**
 * Service connection that publishes the bound service into Api28TeltenoCore's static state.
 */
public final class AuthServiceConnection implements ServiceConnection {

	public final IAuthenticatorCallback callback;

	public AuthServiceConnection(IAuthenticatorCallback callback) {
        super();
		this.callback = callback;
    }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Api28TeltenoCore.service = TeltenoService.AuthServiceInterface.asInterface(service);
		Api28TeltenoCore.setSupported(true);
		// Runs only after the service and support flag are set, so the callback can already use
		// them.
		this.callback.onResult(true);
    }

	@Override
	public void onServiceDisconnected(ComponentName name) {
        Api28TeltenoCore.service = null;
        Api28TeltenoCore.serviceConnection = null;
    }
}
