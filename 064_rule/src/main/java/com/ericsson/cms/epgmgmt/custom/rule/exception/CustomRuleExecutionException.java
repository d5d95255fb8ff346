package com.ericsson.cms.epgmgmt.custom.rule.exception;

/**
 * This class encapsulates any exceptions as a result of custom rule execution.
 */
public class CustomRuleExecutionException extends RuntimeException {

    /**
     * Keep this value so serialized instances stay compatible.
     */
    private static final long serialVersionUID = 1660335063007412425L;

    /**
     * Construct the exception with the message and throwable.
     * 
     * @param message
     *            message of the exception
     * @param t
     *            original exception
     */
    public CustomRuleExecutionException(String message, Throwable t) {
        // Keeps the cause, so the rule's original failure shows in the stack trace.
        super(message, t);
    }

    /**
     * Construct the exception with a message.
     * 
     * @param message
     *            message of the exception
     */
    public CustomRuleExecutionException(String message) {
        super(message);
    }
}
