/*
 * A checked exception with the standard Throwable constructors. When it is built from a cause
 * alone, its message is the cause's toString, provided the cause is not null.
 */
package com.sysavio.metadatamanager.exception;

/**
 * A failure of the metadata manager.
 */
public class MetadataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }

    public MetadataException(Throwable cause) {
        super(cause);
    }
}
