/*
 * Holds one recovery step, which only asks the JVM to collect garbage. System.gc is a hint, not a
 * guarantee.
 */
package app.keymaster.legacy.core;

/** What the key cores do after the key store ran out of memory. */
public final class KeyErrorHandler {
    private KeyErrorHandler() {
    }

    public static final class MemoryRecovery {
        private MemoryRecovery() {
        }

        public static void recover() {
            System.gc();
        }
    }
}
