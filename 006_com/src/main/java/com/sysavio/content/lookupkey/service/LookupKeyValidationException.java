package com.sysavio.content.lookupkey.service;

public class LookupKeyValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public LookupKeyValidationException(String message) {
		super(message);
	}

	public LookupKeyValidationException(String message, Throwable cause) {
		super(message, cause);
	}

	public LookupKeyValidationException(Throwable cause) {
		super(cause);
	}
}
