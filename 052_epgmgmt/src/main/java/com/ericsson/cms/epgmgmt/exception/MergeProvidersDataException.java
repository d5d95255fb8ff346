package com.ericsson.cms.epgmgmt.exception;

/**
 * Not compatible with the standard of the data published by the MergeProvidersTask operation.
 */
public class MergeProvidersDataException extends RuntimeException {

    private static final long serialVersionUID = -1333262424768690154L;

    /**
     * This is the only constructor, so every instance is created with an explicit cause argument.
     */
    public MergeProvidersDataException(final String message, final Throwable t) {
        super(message, t);
    }

}
