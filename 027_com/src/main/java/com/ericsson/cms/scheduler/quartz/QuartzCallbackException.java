/*
 * Unchecked exception carrying an optional message and cause, so it can propagate out of methods
 * that declare no throws clause.
 */
package com.ericsson.cms.scheduler.quartz;

public class QuartzCallbackException extends RuntimeException {

    /**
     * Fixed serialization version, so serialized instances are checked against this value rather
     * than one computed from the class.
     */
    private static final long serialVersionUID = 7000902044774087281L;

    public QuartzCallbackException() {
    }

    public QuartzCallbackException(String message) {
        super(message);
    }

    public QuartzCallbackException(Throwable cause) {
        super(cause);
    }

    public QuartzCallbackException(String message, Throwable cause) {
        super(message, cause);
    }

}
