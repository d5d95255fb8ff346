/*
 * Unchecked exception that MessageSender throws when a synchronous publisher-confirm wait runs
 * out. sendAndRetryWithSyncConfirm catches exactly this type to start its retries.
 */
package com.ericsson.cms.neptune.rabbitmq.sender.support;

public class ConfirmTimeoutException extends RuntimeException {

    public ConfirmTimeoutException() {
        super();
    }

    public ConfirmTimeoutException(String message) {
        super(message);
    }

    public ConfirmTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * MessageSender uses this constructor to wrap the template's AmqpException, so the
     * TimeoutException stays reachable as the cause's cause.
     */
    public ConfirmTimeoutException(Throwable cause) {
        super(cause);
    }

    public ConfirmTimeoutException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }

}
