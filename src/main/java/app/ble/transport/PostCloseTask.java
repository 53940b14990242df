package app.ble.transport;

/**
 * Last step of close() on the worker: drops the listener, pending requests and session timer.
 */
public class PostCloseTask implements Runnable {
    public final BlePacketChannel owner;

    public PostCloseTask(BlePacketChannel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listener = null;
        synchronized (owner.pendingRequests) {
            owner.pendingRequests.clear();
        }
        if (owner.timer != null) {
            owner.timer.release();
            owner.timer = null;
        }
    }
}
