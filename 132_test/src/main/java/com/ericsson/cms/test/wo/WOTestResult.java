package com.ericsson.cms.test.wo;

/** The outcome of one work-order test: success, failure or timeout, with a message for the latter two. */
public class WOTestResult {

    public enum Code {
        SUCCESS, FAILURE, TIMEOUT
    }

    private final Code code;
    private final String message;

    public WOTestResult(Code code) {
        this(code, null);
    }

    public WOTestResult(Code code, String message) {
        this.code = code;
        this.message = message;
    }

    public Code getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
