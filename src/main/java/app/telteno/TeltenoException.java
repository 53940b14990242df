/*
 * An unchecked exception with either no message or a given message.
 */
package app.telteno;

/** A failed argument check of the key wrapper. */
public class TeltenoException extends RuntimeException {
    public TeltenoException() {
    }

    public TeltenoException(String message) {
        super(message);
    }
}
