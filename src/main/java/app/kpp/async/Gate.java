/*
 * Tracks a volatile open flag. enqueueInit runs an action and, only on success, opens the gate. A
 * failure leaves the flag as it was.
 */
package app.kpp.async;

/** Opens when its init action succeeds; reset closes it again. */
public class Gate {
    private volatile boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void enqueueInit(InitAction action, final VoidListener listener) {
        action.execute(new VoidListener() {
            @Override
            public void onSuccess() {
                // The gate opens before the listener is told, so the listener already sees
                // isOpen() return true.
                open = true;
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }
}
