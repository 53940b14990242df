/*
 * A checked exception that keeps a numeric code and a description; the description also serves as
 * the Throwable message.
 */
package com.fennetix.kppsdkv2.digitalkey.exception;

/** An SDK failure: a numeric code and a description. */
public class KPPException extends Exception {
    private final int code;
    private final String description;

    public KPPException(int code, String description) {
        this(code, description, null);
    }

    /**
     * cause may be null, which is what the two-argument constructor passes.
     */
    public KPPException(int code, String description, Throwable cause) {
        super(description, cause);
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Replaces Throwable's toString, so logs and stack trace headers show the code and
        // description, e.g. KPPException{code=5, description=timeout}.
        return "KPPException{code=" + code + ", description=" + description + "}";
    }
}
