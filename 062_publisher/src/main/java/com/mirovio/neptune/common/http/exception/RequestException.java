package com.mirovio.neptune.common.http.exception;

/** An HTTP request that failed: it could not be sent, or the server answered with an error status. */
public class RequestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public RequestException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = 0;
    }

    /** The status the server answered with, 0 when no answer came. */
    public int getStatusCode() {
        return statusCode;
    }
}
