package com.ericsson.cms.test.client;

/** A test-client command that failed: the server did not start or answered the controller wrongly. */
public class CommandException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
