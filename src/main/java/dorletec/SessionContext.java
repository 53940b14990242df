/*
 * Holds one final SessionTimer; a step reaches the engine through it, for example via
 * SessionTimer.getManager.
 */
package dorletec;

/** The service's session state that a step reports through: its session timer (and so the engine and its log). */
public class SessionContext {
    public final SessionTimer sessionTimer;

    public SessionContext(SessionTimer sessionTimer) {
        this.sessionTimer = sessionTimer;
    }
}
