/*
 * Holds a status text and a list of errors, each carrying a message. LoginResponse extends it with
 * its own data.
 */
package com.quarero.newRetail.model;

import java.util.List;

/** The status envelope: SUCCEED, or the errors with their messages. */
public class BaseResponse {
    private String status;
    private List<Error> errors;

    public String getStatus() {
        return status;
    }

    public List<Error> getErrors() {
        return errors;
    }

    public static class Error {
        private String errmsg;

        public String getErrmsg() {
            return errmsg;
        }
    }

    /**
     * SUCCESS carries the text SUCCEED, so a reply has succeeded when getStatus() equals
     * Status.SUCCESS.getStatus().
     */
    public enum Status {
        SUCCESS("SUCCEED");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
