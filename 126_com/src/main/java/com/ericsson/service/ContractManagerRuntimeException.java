package com.ericsson.service;

/**
 * Unchecked failure of a contract manager bean (e.g. the expiry e-mail job could not be scheduled).
 */
public class ContractManagerRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ContractManagerRuntimeException(String message) {
		super(message);
	}
}
