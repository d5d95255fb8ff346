/*
 * Checked exception for the adaptor. One constructor keeps a cause, and the other holds only a
 * message.
 */
package com.ericsson.cms.mediafirst.adaptor;

/**
 * MediaFirstAdaptorException: Exception in mediaFirst Adaptor
 */
public class MediaFirstAdaptorException extends Exception {    
    private static final long serialVersionUID = 7673404559013560151L;

    public MediaFirstAdaptorException(String message, Exception e) {
        super(message, e);
    }
    
    public MediaFirstAdaptorException(String message) {
        super(message);
    }
}
