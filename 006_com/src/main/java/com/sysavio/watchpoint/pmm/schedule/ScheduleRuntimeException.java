/*
 * Unchecked exception for schedule failures, with constructors for a message, a cause, or both.
 */
package com.sysavio.watchpoint.pmm.schedule;

public class ScheduleRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ScheduleRuntimeException(String message) {
		super(message);
	}

	public ScheduleRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public ScheduleRuntimeException(Throwable cause) {
		super(cause);
	}
}
