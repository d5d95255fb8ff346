package com.ericsson.cms.devices.webservices.utils;

/** A request the web-service layer could not read or an operation it could not carry out. */
public class OperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationException(String message) {
        super(message);
    }

    public OperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
