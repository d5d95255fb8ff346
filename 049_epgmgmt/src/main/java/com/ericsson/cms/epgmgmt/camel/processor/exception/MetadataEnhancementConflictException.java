package com.ericsson.cms.epgmgmt.camel.processor.exception;

/**
 * Exception which indicates a metadata enhancement conflict.
 */
public class MetadataEnhancementConflictException extends RuntimeException {

    /**
     * Unchecked, so callers need no throws clause.
     */
    public MetadataEnhancementConflictException(String errMsg) {
        super(errMsg);
    }

}
