package com.sysavio.workflow.core.licensing;

/**
 * This class represents an exception that would be thrown if a license key is invalid.
 */
public class InvalidLicenseException extends Exception {
    /**The serialVersionUID.*/
    private static final long serialVersionUID = 1665211975260013030L;

    /**The message.*/
    private String message = null;

    /**
     * Constructor with no arguments.
     */
    public InvalidLicenseException() {
		super();
	}

    /**
     * Constructor with a message and cause.
     * @param message The message..
     * @param cause The cause.
     */
    public InvalidLicenseException(String message, Throwable cause) {
        super(message, cause);
        // Kept separately so getMessage can be overridden and later replaced through setMessage.
        this.message = message;
    }

    /**
     * Constructor with only message.
     * @param message The message.
     */
    public InvalidLicenseException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Constructor with only cause.
     * @param cause The cause.
     */
    public InvalidLicenseException(Throwable cause) {
        // The cause's text is not copied into the message field, so getMessage stays null.
        super(cause);
    }

    /**
     * Gets the message.
     * @return The message.
     */
    @Override
    public String getMessage() {
        // Returns only the message given to a message constructor or setMessage, so an exception
        // built from a cause alone reports null here.
        return message;
    }

    /**
     * Set the message.
     * @param message Message to set.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    
}
