/*
 * Builds a result from a code and an optional message by setting the code and message fields
 * inherited from TaskResult.
 */
package app.keymaster.legacy.core;

/**
 * A key core's answer: 0 ok, 1 no key name, 2 unsupported or not ready, 3 app key missing,
 * 4 support-status failure, 5 exception, 6 remove failed. It is the wrapper's result (code,
 * message), so a core's answer goes to the wrapper's listeners as it is.
 */
public class AuthResult extends a.b.a.b.a.TaskResult {
    public AuthResult(int code) {
        // The one-argument form leaves the message null.
        this(code, null);
    }

    public AuthResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
