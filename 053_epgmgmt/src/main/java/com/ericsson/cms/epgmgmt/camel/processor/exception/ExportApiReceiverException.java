/*
 * Unchecked wrapper that carries a caught exception, optionally with a message, so callers need
 * not declare it.
 */
package com.ericsson.cms.epgmgmt.camel.processor.exception;

public class ExportApiReceiverException extends RuntimeException {

    private static final long serialVersionUID = -9177787756363329361L;

    public ExportApiReceiverException(Exception e) {
        super(e);
    }

    public ExportApiReceiverException(String errMsg, Exception e) {
        super(errMsg, e);
    }

}
