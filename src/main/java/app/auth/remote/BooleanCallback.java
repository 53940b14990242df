package app.auth.remote;

/**
 * Client-side counterpart of IRemoteInitCallback.
 */
public interface BooleanCallback {
    /**
     * Receives init and user reference change results from InitCallback and
     * ChangeReferenceCallback.
     */
    void onResult(Boolean isInit);
}
