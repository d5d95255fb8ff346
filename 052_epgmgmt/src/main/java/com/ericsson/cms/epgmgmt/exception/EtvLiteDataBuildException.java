package com.ericsson.cms.epgmgmt.exception;

/**
 * Not compatible with the standard of the data exported to EtvLite operation.
 */
public class EtvLiteDataBuildException extends RuntimeException {

    private static final long serialVersionUID = -6400092297181133544L;

    /**
     * Unchecked, so build failures propagate without throws clauses. The cause is kept for the
     * stack trace.
     */
    public EtvLiteDataBuildException(final String message, final Throwable t) {
        super(message, t);
    }

    public EtvLiteDataBuildException(final String message) {
        super(message);
    }

}
