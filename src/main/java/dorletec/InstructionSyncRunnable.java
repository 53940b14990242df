/*
 * Runs one instruction sync for the device of the SessionTimer's current session, which is read
 * when the runnable runs rather than when it is posted.
 */
package dorletec;

public class InstructionSyncRunnable implements Runnable{

    public InstructionSyncRunnable(SessionTimer sessionTimer) {
        this.owner = sessionTimer;
    }

    public final SessionTimer owner;

    @Override
    public void run() {
        SessionTimer  sessionTimer = this.owner;
        SessionTimer.syncInstructions(sessionTimer, SessionTimer.getCurrentSession(sessionTimer).deviceId);
    }
}
