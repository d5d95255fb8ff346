package com.sysavio.workflow.core.licensing.generator;

/**
 * Thrown when a license cannot be generated; shares InvalidLicenseException's message behaviour.
 */
public class LicenseNotGeneratedException extends Exception {
    /**The serialVersionUID.*/
    private static final long serialVersionUID = 1665211975260013030L;

    /**The message.*/
    private String message = null;

    /**
     * Constructor with the message and cause.
     * @param message The message.
     * @param cause The cause.
     */
    public LicenseNotGeneratedException(String message, Throwable cause) {
        super(message, cause);
        this.message = message;
    }

    /**
     * Constructor with no arguments.
     */
    public LicenseNotGeneratedException() {
		super();
	}

    /**
     * Constructor with the message.
     * @param message The message.
     */
    public LicenseNotGeneratedException(String message) {
        super(message);
        this.message = message;
    }

    /**
     * Constructor with just the cause.
     * @param cause The cause.
     */
    public LicenseNotGeneratedException(Throwable cause) {
        // The cause's text is not copied into the message field.
        super(cause);
    }

    /**
     * Gets the message.
     * @return The message.
     */
    @Override
    public String getMessage() {
        // Null unless a message was given to a constructor or setMessage; a cause alone does not
        // set it.
        return message;
    }

    /**
     * Sets the message.
     * @param message The message to set.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
