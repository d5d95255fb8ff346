/*
 * An unchecked exception for queue failures, so queue callers need not declare or catch it.
 */
package com.sysavio.workflow.core.queue;

/**
 * A queue operation failed.
 */
public class QueueException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QueueException(String message) {
		super(message);
	}

	public QueueException(String message, Throwable cause) {
		super(message, cause);
	}
}
