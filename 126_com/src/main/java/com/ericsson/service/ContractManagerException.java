package com.ericsson.service;

/**
 * Checked exception of the contract manager beans; its message is a code or text for the caller.
 */
public class ContractManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContractManagerException() {
	}

	public ContractManagerException(String message) {
		super(message);
	}

	public ContractManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
