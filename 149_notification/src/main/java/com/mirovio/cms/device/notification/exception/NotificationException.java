package com.mirovio.cms.device.notification.exception;

/**
 * Notifying the external system failed (it answered an error, or the request could not be made);
 * the dispatcher answers the work order with a NACK.
 */
public class NotificationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
