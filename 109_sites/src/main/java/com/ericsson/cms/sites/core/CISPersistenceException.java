/*
 * Checked exception for failed CIS notification persistence; every ICISPersistenceManager
 * operation declares it, and its four constructors take any mix of message and cause.
 */
package com.ericsson.cms.sites.core;

public class CISPersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public CISPersistenceException() {
        super();
    }

    public CISPersistenceException(String message) {
        super(message);
    }

    public CISPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }

    public CISPersistenceException(Throwable cause) {
        super(cause);
    }
}
