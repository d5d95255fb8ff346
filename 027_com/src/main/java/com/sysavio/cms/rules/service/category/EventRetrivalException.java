package com.sysavio.cms.rules.service.category;

/** The rule sets of an event could not be read (e.g. the event name names no event). */
public class EventRetrivalException extends Exception {

    private static final long serialVersionUID = 1L;

    public EventRetrivalException(String message, Throwable cause) {
        super(message, cause);
    }
}
