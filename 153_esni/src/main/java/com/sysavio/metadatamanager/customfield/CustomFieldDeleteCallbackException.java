package com.sysavio.metadatamanager.customfield;

/** A custom field or group that a delete callback refuses to let go (e.g. a title still uses it). */
public class CustomFieldDeleteCallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    public CustomFieldDeleteCallbackException(String message) {
        super(message);
    }

    public CustomFieldDeleteCallbackException(String message, Throwable cause) {
        super(message, cause);
    }
}
