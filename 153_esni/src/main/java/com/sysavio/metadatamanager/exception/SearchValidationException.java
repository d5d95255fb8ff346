/*
 * A subclass of SearchException, so a catch for SearchException also catches it. Its constructors
 * pass the message and the cause straight to the parent.
 */
package com.sysavio.metadatamanager.exception;

/**
 * A search whose criteria are not valid.
 */
public class SearchValidationException extends SearchException {

    private static final long serialVersionUID = 1L;

    public SearchValidationException(String message) {
        super(message);
    }

    public SearchValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public SearchValidationException(Throwable cause) {
        super(cause);
    }
}
