/*
 * Unchecked exception signalling that an MSO cannot be deleted; because it extends
 * RuntimeException, callers need not declare or catch it.
 */
package com.ericsson.cms.sites.core.entities.mediapath;

/**
 * Exception thrown when an MSO cannot be deleted.
 * 
 */
public class MsoDeleteException extends RuntimeException {

    /**
     * A fixed serialization id keeps serialized instances readable after recompiling an unchanged
     * class.
     */
    private static final long serialVersionUID = 5102371844313900215L;

    public MsoDeleteException() {
        super();
    }

    public MsoDeleteException(final String s) {
        super(s);
    }

    public MsoDeleteException(final Throwable cause) {
        super(cause);
    }

    public MsoDeleteException(final String s, final Throwable cause) {
        super(s, cause);
    }
}
