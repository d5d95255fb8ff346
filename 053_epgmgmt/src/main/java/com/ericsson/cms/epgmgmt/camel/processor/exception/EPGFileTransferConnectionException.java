package com.ericsson.cms.epgmgmt.camel.processor.exception;

/**
 * AN EPG FILE TRANSFER CONNECTION EXCEPTION
 * 
 */
public class EPGFileTransferConnectionException extends AbstractRetryProcessorException {

    /**
     * Optional key for the error; it stays null when built from the message-only or cause-only
     * constructors.
     */
    private final String errorKey;

    /**
     * CONSTRUCTOR
     * 
     * @param e
     */
    public EPGFileTransferConnectionException(Exception e) {
        super(e);
        errorKey = null;
    }

    /**
     * CONSTRUCTOR
     * 
     * @param errMsg
     */
    public EPGFileTransferConnectionException(String errMsg) {
        super(errMsg);
        errorKey = null;
    }

    /**
     * CONSTRUCTOR
     * 
     * @param errorKey
     * @param errMsg
     */
    public EPGFileTransferConnectionException(String errorKey, String errMsg) {
        super(errMsg);
        this.errorKey = errorKey;
    }

    /**
     * CONSTRUCTOR
     * 
     * @param errorKey
     * @param e
     */
    public EPGFileTransferConnectionException(String errorKey, Exception e) {
        super(e);
        this.errorKey = errorKey;
    }

    /**
     * May return null; only the two-argument constructors set a key.
     */
    public String getErrorKey() {
        return errorKey;
    }
}
