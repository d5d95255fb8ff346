/*
 * Unchecked exception with a message and an optional cause, so callers need not declare it.
 */
package com.ericsson.cms.epgmgmt.exception;

public class InitMemoryDBException extends RuntimeException {
    private static final long serialVersionUID = 4429344479004437703L;

    public InitMemoryDBException(String message, Throwable t) {
        super(message, t);
    }

    public InitMemoryDBException(String message) {
        super(message);
    }

}
