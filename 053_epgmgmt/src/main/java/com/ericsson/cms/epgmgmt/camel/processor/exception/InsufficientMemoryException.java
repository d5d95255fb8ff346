/*
 * Retry-processor exception built from a message only, without a cause.
 */
package com.ericsson.cms.epgmgmt.camel.processor.exception;

public class InsufficientMemoryException extends AbstractRetryProcessorException {

    public InsufficientMemoryException(String errMsg) {
        super(errMsg);
    }
}
