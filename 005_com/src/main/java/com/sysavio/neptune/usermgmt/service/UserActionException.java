/*
 * Carries an error code and a parameter list along with the usual message and cause, and, as a
 * RuntimeException, need not be declared.
 */
package com.sysavio.neptune.usermgmt.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for user action exceptions.
 *
 */
public class UserActionException extends RuntimeException {

    private static final long serialVersionUID = -728758280455900655L;

    private String errorCode;

    /**
     * Starts empty and is handed out live by getParameters, so callers add parameters after
     * construction.
     */
    private final List<String> parameters = new ArrayList<String>();

    protected UserActionException() {

    }

    public UserActionException(String errorCode) {
        this(errorCode, null, null);
    }

    public UserActionException(String errorCode, String message) {
        this(errorCode, message, null);
    }

    public UserActionException(String errorCode, Throwable cause) {
        this(errorCode, null, cause);
    }

    /**
     * Every public constructor ends up here, and message and cause may each be null.
     */
    public UserActionException(String errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<String> getParameters() {
        return parameters;
    }

}
