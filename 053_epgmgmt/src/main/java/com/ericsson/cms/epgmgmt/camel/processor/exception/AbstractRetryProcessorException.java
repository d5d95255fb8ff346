package com.ericsson.cms.epgmgmt.camel.processor.exception;

/**
 * AN ABSTRACT RETRY PROCESSOR EXCEPTION
 * 
 */
public abstract class AbstractRetryProcessorException extends RuntimeException {

    /**
     * CONSTRUCTOR
     * 
     * @param errMsg
     */
    public AbstractRetryProcessorException(String errMsg) {
        // Unchecked base for failures that a retrying processor may handle by type; subclasses
        // only choose which constructor to forward.
        super(errMsg);
    }

    /**
     * CONSTRUCTOR
     * 
     * @param e
     */
    public AbstractRetryProcessorException(Exception e) {
        super(e);
    }

    /**
     * CONSTRUCTOR
     * 
     * @param errMsg
     * @param e
     */
    public AbstractRetryProcessorException(String errMsg, Exception e) {
        super(errMsg, e);
    }
}
