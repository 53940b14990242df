/*
 * Adapts a VoidListener to an AsyncResult<Void>. Success completes it with null and failure
 * completes it with the given exception. The AuthManager argument is not stored.
 */
package dorletec;

import app.kpp.async.AsyncResult;
import app.kpp.async.VoidListener;

public class VoidCompletionAdapter implements VoidListener {

    public VoidCompletionAdapter(AuthManager authManager, AsyncResult<Void> completer) {
        this.completer = completer;
    }

    public final AsyncResult<Void> completer;

    @Override
    public void onFailure(Exception e) {
        this.completer.setError(e);
    }

    @Override
    public void onSuccess() {
        this.completer.setResult((Void)null);
    }
}
