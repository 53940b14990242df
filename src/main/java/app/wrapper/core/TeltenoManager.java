package app.wrapper.core;

/** Compile-only part of the fingerprint key wrapper (UAuth's issue): no key core runs tasks yet. */
public class TeltenoManager {
    private static final TeltenoManager INSTANCE = new TeltenoManager();

    public static TeltenoManager getInstance() {
        return INSTANCE;
    }

    public void reset() {
    }
}
