/*
 * Sends a heartbeat through SessionTimer, then reposts itself on the timer's handler so it repeats
 * every 600000 ms (ten minutes).
 */
package dorletec;

public class HeartbeatRunnable implements Runnable {
    public HeartbeatRunnable(SessionTimer sessionTimer) {
        this.owner = sessionTimer;
    }
    public final SessionTimer owner;
    @Override
    public void run() {
        SessionTimer.sendHeartbeat(owner);
        SessionTimer.getHandler(owner).postDelayed(this, 600000L);
    }
}
