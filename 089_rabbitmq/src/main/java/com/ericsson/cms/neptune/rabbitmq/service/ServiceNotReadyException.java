package com.ericsson.cms.neptune.rabbitmq.service;

/**
 * Thrown by MessageQueueService when it has no open connection or channel to the broker, or the
 * broker refuses the call.
 */
public class ServiceNotReadyException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceNotReadyException(String message, Throwable cause) {
        super(message, cause);
    }
}
