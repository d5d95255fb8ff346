/*
 * Runtime exception for XML export failures, with wrapper factories that turn any caught exception
 * into one of this type. An interruption, directly or as the immediate cause, becomes one with a
 * CancellationException cause, an existing ExportToXMLException passes through unchanged, and
 * anything else is wrapped.
 */
package com.ericsson.cms.epgmgmt.exception;

import java.util.concurrent.CancellationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;

public class ExportToXMLException extends RuntimeException {

    private static final long serialVersionUID = 6859059342146277569L;

    public ExportToXMLException(String message, Throwable t) {
        super(message, t);
    }

    public ExportToXMLException(String message) {
        super(message);
    }

    public ExportToXMLException(Throwable t) {
        super(t);
    }

    public static ExportToXMLException wrapper(String msg, Exception cause) {
        // Interruption is checked first, so even an interrupted ExportToXMLException is replaced,
        // and its own message wins over msg.
        if (causedByInterruptException(cause)) {
            return new ExportToXMLException(cause.getMessage(), new CancellationException());
        }
        if (cause instanceof ExportToXMLException) {
            return (ExportToXMLException) cause;
        }
        return StringUtils.isEmpty(msg) ? new ExportToXMLException(cause) : new ExportToXMLException(msg, cause);
    }

    public static ExportToXMLException wrapper(Exception cause) {

        if (causedByInterruptException(cause)) {
            // The new CancellationException is not an interruption, so the call ends in the last
            // branch, keeping the original message.
            return wrapper(cause.getMessage(), new CancellationException());
        }

        return wrapper(null, cause);
    }

    /**
     * Whether the exception itself or its direct cause is an {@link InterruptedException}.
     */
    private static boolean causedByInterruptException(Exception cause) {
        return cause instanceof InterruptedException || ExceptionUtils.getCause(cause) instanceof InterruptedException;
    }

}
