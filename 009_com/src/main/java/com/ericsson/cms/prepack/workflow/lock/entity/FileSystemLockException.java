/*
 * Unchecked exception for lock failures; each constructor passes its arguments straight to
 * RuntimeException, so callers need not declare or catch it.
 */
package com.ericsson.cms.prepack.workflow.lock.entity;

/**
 * @Description: Unchecked exception raised by the lock layer.
 */
public class FileSystemLockException extends RuntimeException {

	private static final long serialVersionUID = 8668168526358983123L;

	public FileSystemLockException() {
    	super();
    }

    public FileSystemLockException(String message) {
        super(message);
    }

    public FileSystemLockException(Throwable t) {
        super(t);
    }

    public FileSystemLockException(String message, Throwable t) {
        super(message, t);
    }

    /**
     * Exposes RuntimeException's full form, so a caller can turn off suppressed exceptions or skip
     * filling in the stack trace.
     */
    public FileSystemLockException(String message,
                                  Throwable cause,
                                  boolean enableSuppression,
                                  boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
