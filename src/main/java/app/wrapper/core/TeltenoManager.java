/*
 * Singleton whose reset() delegates straight to the static TeltenoWrapperApi.reset(); it keeps no
 * state of its own.
 */
package app.wrapper.core;

/** The fingerprint key wrapper as the app calls it, a front over the a.b.a.* classes (see a.b.a.c.CoreSwitch). */
public class TeltenoManager {
    private static final TeltenoManager INSTANCE = new TeltenoManager();

    public static TeltenoManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the registered scenes. */
    public void reset() {
        a.b.a.a.TeltenoWrapperApi.reset();
    }
}
