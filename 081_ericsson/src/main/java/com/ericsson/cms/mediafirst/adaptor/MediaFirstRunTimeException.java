/*
 * Unchecked adaptor exception with an optional cause, thrown for example by
 * GetTitleMessageDispatcher when a title lookup fails.
 */
package com.ericsson.cms.mediafirst.adaptor;

/**
 * MediaFirstRunTimeException: unchecked Exception in mediaFirst Adaptor
 */
public class MediaFirstRunTimeException extends RuntimeException {    
    private static final long serialVersionUID = -8167369219185150794L;

    public MediaFirstRunTimeException(String message, Throwable t) {
        super(message, t);
    }
    
    public MediaFirstRunTimeException(String message) {
        super(message);
    }
}
