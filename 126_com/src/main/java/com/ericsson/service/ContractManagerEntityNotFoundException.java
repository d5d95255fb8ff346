package com.ericsson.service;

/**
 * A contract manager entity named by the caller does not exist.
 */
public class ContractManagerEntityNotFoundException extends ContractManagerException {

	private static final long serialVersionUID = 1L;

	public ContractManagerEntityNotFoundException(String message) {
		super(message);
	}
}
