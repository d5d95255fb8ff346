package com.ericsson.cms.service.api.exception;

/** A request of the API clients that failed: it could not be sent, or its answer was an error or unreadable. */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public RequestException(String message) {
        super(message);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
