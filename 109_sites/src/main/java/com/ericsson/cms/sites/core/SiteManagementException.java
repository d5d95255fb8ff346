package com.ericsson.cms.sites.core;

/**
 * Exception class raised when there is an error in site management.
 * 
 * 
 */
public class SiteManagementException extends RuntimeException {

    /**
     * serialVersionUID report to keep Serializable compatibility.
     */
    private static final long serialVersionUID = -6605090904045116238L;

    /**
     * associated error code
     */
    private String errorCode = null;

    /**
     * Constructor for the exception.
     * 
     */
    public SiteManagementException() {
    }

    /**
     * Constructor for the exception with message and cause.
     * 
     * @param message
     * @param cause
     */
    public SiteManagementException(String message, Throwable cause) {
        // Unchecked, so interface methods can throw it without declaring it; errorCode stays null.
        super(message, cause);
    }

    /**
     * Constructor for the exception with message.
     * 
     * @param message
     */
    public SiteManagementException(String message) {
        // errorCode stays null on this path.
        super(message);
    }

    /**
     * Constructor for the exception with Throwable.
     * 
     * @param cause
     */
    public SiteManagementException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor for the exception.
     * 
     * @param errorCode
     *            error code describing the reason of the exception
     * @param message
     *            message describing exceptional situation
     */
    public SiteManagementException(String errorCode, String message) {
        // Both arguments are Strings, so (message, code) order mistakes compile; the first is the
        // code, the second the message.
        super(message);
        // Only this constructor sets a code; getErrorCode returns null for all others.
        this.errorCode = errorCode;
    }
    
    /**
     * Return the error code of the exception.
     * 
     * @return errorCode
     */
    public String getErrorCode() {
       // Null unless built with the (errorCode, message) constructor.
       return this.errorCode;
    }
}
