/*
 * Checked exception that carries a list of validation messages instead of one detail message;
 * getMessage renders that whole list.
 */
package com.ericsson.cms.epgmgmt.service;

import java.util.ArrayList;
import java.util.List;

public class DataValidationException extends Exception {
	private static final long serialVersionUID = 7834975863750508153L;

	private List<String> errorMessages = new ArrayList<>();

	public DataValidationException() {
		super();
	}

	/**
	 * The message goes into the list rather than to the superclass, so getMessage shows it in
	 * brackets, e.g. "[bad id]".
	 */
	public DataValidationException(String message) {
		super();
		this.errorMessages.add(message);
	}

	public DataValidationException(List<String> validationMessages) {
		super();
		this.setValidationMessages(validationMessages);
	}
	

	
	public List<String> getValidationMessages() {
		return errorMessages;
	}

	/**
	 * A null argument empties the list instead of storing null, so later adds and getMessage keep
	 * working; a non-null list is held by reference, not copied.
	 */
	public void setValidationMessages(List<String> validationMessages) {
		if (validationMessages == null) {
			this.errorMessages.clear();
		} else {
			this.errorMessages = validationMessages;
		}
	}

	public void addValidationMessage(String validationMessage) {
		this.errorMessages.add(validationMessage);
	}

	/**
	 * Returns all validation messages as a single string.
	 */
	@Override
	public String getMessage() {
		// Relies on List.toString, so messages "a" and "b" give "[a, b]" and no messages give
		// "[]".
		StringBuilder sb = new StringBuilder();

		sb.append(this.errorMessages.toString());

		return sb.toString();
	}
}
