package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.SiteManagementException;

/**
 * Exception thrown during export
 */
public class SiteExportException extends SiteManagementException {

	/**
	 * Serialization Id for class
	 */
	private static final long serialVersionUID = 8854559665816867899L;

	/**
	 * Constructs a new SiteExportException.
	 */
    public SiteExportException () {
        // Every constructor only delegates to SiteManagementException, so callers may catch either
        // type.
        super();
    }

    /**
     * Constructs a new SiteExportException with a message
     * @param errorMessage
     */
    public SiteExportException (String errorMessage) {
        super(errorMessage);
    }

    /**
     * Constructs a new SiteExportException with a cause
     * @param cause
     */
    public SiteExportException (Throwable cause) {
        // Keeps the underlying failure as the cause.
        super(cause);
    }

    /**
     * Constructs a new SiteExportException with a message and cause
     * @param errorMessage
     * @param cause
     */
    public SiteExportException (String errorMessage, Throwable cause) {
        super(errorMessage, cause);
    }
}
