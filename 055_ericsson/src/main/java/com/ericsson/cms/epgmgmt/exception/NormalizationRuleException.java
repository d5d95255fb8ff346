package com.ericsson.cms.epgmgmt.exception;

/**
 * <p>
 * Represents an exception related to normalization rules.
 * </p>
 */
public class NormalizationRuleException extends RuntimeException {

    /**
     * <p>
     * Serial version UID.
     * </p>
     */
    private static final long serialVersionUID = 3767017217705184266L;

    /**
     * <p>
     * Constructs a new <code>NormalizationRuleException</code> with the given message.
     * </p>
     *
     * @param message
     *            the specific error message.
     */
    public NormalizationRuleException(String message) {
        // This is unchecked, so callers are not forced to declare or catch it.
        super(message);
    }

    /**
     * <p>
     * Constructs a new <code>NormalizationRuleException</code> with the given message and cause.
     * </p>
     *
     * @param message
     *            the message
     * @param cause
     *            the cause
     */
    public NormalizationRuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
