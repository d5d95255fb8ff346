/*
 * A checked exception built like any other Throwable. With a cause alone, its message comes from
 * the cause's toString unless the cause is null.
 */
package com.sysavio.metadatamanager.exception;

/**
 * A failed metadata search.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    public SearchException(String message) {
        super(message);
    }

    public SearchException(String message, Throwable cause) {
        super(message, cause);
    }

    public SearchException(Throwable cause) {
        super(cause);
    }
}
