package com.ericsson.cms.sites.core;

/**
 * Exception class raised when a site not found.
 * This should NEVER be raised by the system for internal functions.
 * This exception is ONLY intended to be used for invalid site id or external id or name provided from some
 * upper level apis. 
 * 
 *
 */
public class SiteNotFoundException extends SiteManagementException {

    /**
     * serialVersionUID parameter for Serialization purpose. 
     */
    private static final long serialVersionUID = -7091199256777515072L;

    /**
     * Constructor for the exception. 
     * 
     */
    public SiteNotFoundException() {
    }

    /**
     * Constructor for the exception. 
     * 
     * @param message
     * @param cause
     */
    public SiteNotFoundException(String message, Throwable cause) {
        // As a subclass, it is also caught by handlers for SiteManagementException.
        super(message, cause);
    }

    /**
     * Constructor for the exception. 
     * 
     * @param message
     */
    public SiteNotFoundException(String message) {
        // Meant for bad ids, external ids or names from callers, not internal lookups.
        super(message);
    }


    /**
     * Constructor for the exception. 
     * 
     * @param cause
     */
    public SiteNotFoundException(Throwable cause) {
        // The message comes from the cause's toString when present.
        super(cause);
    }


}
