package app.keymaster.compat;

/** Callbacks of the key cores' asynchronous steps. */
public final class AsyncTasks {
    private AsyncTasks() {
    }

    /** Hears how a fingerprint-unlocked operation ended. */
    public interface CancellationCallback {
        void onAuthenticated(boolean succeeded, int code, CharSequence message);
    }
}
