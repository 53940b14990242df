/*
 * One shared instance holds a public, mutable alias, so a change made through getInstance is seen
 * by every reader.
 */
package app.keymaster.legacy.model;

/** The app-wide key the key cores keep in the TEE, by name. */
public final class KeyContext {
    private static final KeyContext INSTANCE = new KeyContext();

    public String keyAlias = "TELTENO_APP_GLOBAL_KEY";

    private KeyContext() {
    }

    public static KeyContext getInstance() {
        return INSTANCE;
    }
}
