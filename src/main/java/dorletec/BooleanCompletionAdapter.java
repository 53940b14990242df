/*
 * Completes the given AsyncResult with a null result as soon as onResult is called. The
 * AuthManager argument is not stored.
 */
package dorletec;

import app.kpp.async.AsyncResult;
import app.auth.remote.BooleanCallback;

public class BooleanCompletionAdapter implements BooleanCallback {
    public BooleanCompletionAdapter(AuthManager authManager, AsyncResult completer) {
        this.completer = completer;
    }

    public final AsyncResult completer;

    @Override
    public void onResult(Boolean paramBoolean) {
        this.completer.setResult((Void)null);
    }
}
