package com.ericsson.cms.epgmgmt.exception;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * It stands for an exception related to the exporting entity to XML.
 * </p>
 */
public class ExportToXMLException extends RuntimeException {

    /**
     * <p>
     * Serial version UID.
     * </p>
     */
    private static final long serialVersionUID = 6859059342146277569L;

    /**
     * <p>
     * Constructs a new <code>ExportToXMLException</code> with the given message and cause.
     * </p>
     *
     * @param message the exception message
     * @param t the cause
     */
    public ExportToXMLException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * <p>
     * Constructs a new <code>ExportToXMLException</code> with the given message.
     * </p>
     *
     * @param message the exception message
     */
    public ExportToXMLException(String message) {
        super(message);
    }

    /**
     * <p>
     * Constructs a new <code>ExportToXMLException</code> with the given cause.
     * </p>
     *
     * @param t the cause
     */
    public ExportToXMLException(Throwable t) {
        super(t);
    }

    /**
     * <p>
     * Returns an <code>ExportToXMLException</code> from the given parameters.
     * </p>
     *
     * @param msg the message
     * @param cause the cause
     * @return the wrapped exception
     */
    @SuppressWarnings("javadoc")
    public static ExportToXMLException wrapper(String msg, Exception cause) {
        // An existing ExportToXMLException is returned as it is, so wrapping twice never nests it
        // and the message given here is dropped.
        if (cause instanceof ExportToXMLException) {
            return (ExportToXMLException) cause;
        }

        // A null or empty message falls back to the cause-only constructor, so the message comes
        // from cause.toString().
        if (StringUtils.isEmpty(msg)) {
            return new ExportToXMLException(cause);
        }
        return new ExportToXMLException(msg, cause);
    }

    /**
     * <p>
     * Returns an <code>ExportToXMLException</code> from the given parameters.
     * </p>
     *
     * @param cause the cause
     * @return the wrapped exception
     */
    @SuppressWarnings("javadoc")
    public static ExportToXMLException wrapper(Exception cause) {
        // With a null message, this either returns the cause itself or wraps it without a message.
        return wrapper(null, cause);
    }
}
