package com.sysavio.metadatamanager.exception;

/**
 * A title revision that does not exist or cannot be used.
 */
public class InvalidRevisionException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidRevisionException(String message) {
        super(message);
    }

    public InvalidRevisionException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidRevisionException(Throwable cause) {
        super(cause);
    }
}
