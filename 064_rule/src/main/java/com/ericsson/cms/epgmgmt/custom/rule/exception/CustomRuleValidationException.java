/*
 * Unchecked exception for failed custom rule validation, carrying a message and optionally the
 * underlying cause.
 */
package com.ericsson.cms.epgmgmt.custom.rule.exception;

public class CustomRuleValidationException extends RuntimeException {
    private static final long serialVersionUID = -575856204962007917L;

    public CustomRuleValidationException(String message, Throwable t) {
        super(message, t);
    }

    public CustomRuleValidationException(String message) {
        super(message);
    }
}
