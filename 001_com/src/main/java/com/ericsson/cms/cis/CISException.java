package com.ericsson.cms.cis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A CIS request or notification failure. The status code is the SCTE 130 status class sent back
 * to the CIS client; the messages become the status code's notes.
 */
public class CISException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final List<String> messages;

    public CISException(String message) {
        this(CISConstants.ERRORCODE_GENERAL_ERROR, message);
    }

    public CISException(String message, Throwable cause) {
        super(message, cause);
        this.statusCode = CISConstants.ERRORCODE_GENERAL_ERROR;
        this.messages = new ArrayList<String>(Arrays.asList(message));
    }

    public CISException(int statusCode, String message) {
        this(statusCode, Arrays.asList(message));
    }

    public CISException(int statusCode, List<String> messages) {
        super(messages.isEmpty() ? null : String.join("; ", messages));
        this.statusCode = statusCode;
        this.messages = new ArrayList<String>(messages);
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getMessages() {
        return messages;
    }
}
