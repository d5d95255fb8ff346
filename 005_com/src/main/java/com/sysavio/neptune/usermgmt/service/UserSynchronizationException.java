/*
 * Tags synchronization failures with one fixed error code, so callers pass only a message, a
 * cause, or both.
 */
package com.sysavio.neptune.usermgmt.service;

/**
 * Indicates that there was an issue in the synchronization of user attributes.
 *
 */
public class UserSynchronizationException extends UserActionException {

    private static final long serialVersionUID = 540302341696195369L;

    private static final String ERROR_CODE = "UserAction-SYNC_ERROR";

    protected UserSynchronizationException() {

    }

    public UserSynchronizationException(String message) {
        this(message, null);
    }

    public UserSynchronizationException(Throwable cause) {
        // The message stays null here, because the two-argument constructor does not copy the
        // cause's text into it.
        this(null, cause);
    }

    public UserSynchronizationException(String message, Throwable cause) {
        super(ERROR_CODE, message, cause);
    }

}
