package com.sysavio.metadatamanager.exception;

/**
 * Metadata that cannot be translated between a specification and the data model.
 */
public class TranslationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TranslationException(String message) {
        super(message);
    }

    public TranslationException(String message, Throwable cause) {
        super(message, cause);
    }

    public TranslationException(Throwable cause) {
        super(cause);
    }
}
