package com.ericsson.cms.devices.webservices.utils;

/** A handler failure while serving a workflow message; the dispatcher answers it with a nack. */
public class MessageRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public MessageRuntimeException(String message) {
        super(message);
    }

    public MessageRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
