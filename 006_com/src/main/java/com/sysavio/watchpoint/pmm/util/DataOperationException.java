/*
 * Checked exception for a failed data operation; only the constructor taking a message and a key
 * sets the key, so getMessageKey returns null for exceptions built any other way.
 */
package com.sysavio.watchpoint.pmm.util;

public class DataOperationException extends Exception {

	private static final long serialVersionUID = 1L;

	private String messageKey;

	public DataOperationException(String message) {
		super(message);
	}

	public DataOperationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param messageKey the key of the message in DataOperationMessages, for the screens
	 */
	public DataOperationException(String message, String messageKey) {
		super(message);
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public DataOperationException(Throwable cause) {
		super(cause);
	}
}
