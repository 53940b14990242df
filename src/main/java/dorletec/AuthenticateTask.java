/*
 * Authenticates a byte payload through the authenticator manager as one asynchronous step. execute
 * hex-encodes the payload and hands it to the manager, together with the fixed value 2 and the
 * stored authenticator type. It also passes an AuthenticateTaskCallback holding this task and the
 * completer, so the step finishes only when that callback completes it.
 */
package dorletec;

import app.kpp.async.AsyncResultTask;
import app.kpp.async.Completer;
import app.auth.remote.AuthenticatorManager;
import app.ble.util.HexCodec;

import com.fennetix.uauth.UAuthApi;

/**
 * Asks the authenticator manager to authenticate the hex-encoded payload. The result continues in
 * AuthenticateTaskCallback.
 */
public class AuthenticateTask implements AsyncResultTask<Void> {
    public final UAuthApi.AuthenticatorType authenticatorType;
    public final KppCore core;
    public final AuthenticatorManager manager;
    public final byte[] payload;


    public AuthenticateTask(KppCore core, AuthenticatorManager authenticatorManager, byte[] bArr, UAuthApi.AuthenticatorType authenticatorType) {
        this.core = core;
        this.manager = authenticatorManager;
        this.payload = bArr;
        this.authenticatorType = authenticatorType;
    }

    @Override
    public void execute(Completer<Void> completer) throws Exception {
        this.manager.authenticate(HexCodec.toHex(this.payload), 2, this.authenticatorType, new AuthenticateTaskCallback(this, completer));
    }
}
