package com.sysavio.watchpoint.pmm.util;

public class DataOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataOperationException(String message) {
		super(message);
	}

	public DataOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataOperationException(Throwable cause) {
		super(cause);
	}
}
