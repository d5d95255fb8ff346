/*
 * Checked exception for a lookup key that is rejected, built from a message, a cause, both, or a
 * list of validation messages.
 */
package com.sysavio.content.lookupkey.service;

public class LookupKeyValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LookupKeyValidationException(String message) {
		super(message);
	}

	public LookupKeyValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Starts as an empty list, so every constructor but the list one leaves it empty; the list
	 * constructor keeps the caller's own list.
	 */
	private java.util.List<String> validationMessages = new java.util.ArrayList<String>();

	/** The key failed these checks; the message lists them. */
	public LookupKeyValidationException(java.util.List<String> validationMessages) {
		super(String.join("; ", validationMessages));
		this.validationMessages = validationMessages;
	}

	public java.util.List<String> getValidationMessages() {
		return validationMessages;
	}

	public LookupKeyValidationException(Throwable cause) {
		super(cause);
	}
}
