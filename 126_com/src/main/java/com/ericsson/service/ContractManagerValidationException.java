/*
 * An exception that carries a list of validation messages. getMessage renders that list rather
 * than the text passed to the parent. The no-argument and list constructors pass the code "CM_001"
 * to the parent.
 */
package com.ericsson.service;

import java.util.ArrayList;
import java.util.List;

public class ContractManagerValidationException extends
		ContractManagerException {
	
	private static final long serialVersionUID = -3343828547462584475L;
	
	/**
	 * Starts non-null, so addValidationMessage works on any instance.
	 */
	private List<String> validationMessages = new ArrayList<String>();
	
	public ContractManagerValidationException() {
		super("CM_001");
	}

	/**
	 * The message is not added to the list, so getMessage returns "[]" for this constructor.
	 */
	public ContractManagerValidationException(String message) {
		super(message);
	}

	/** A message with its cause, which becomes the one validation message. */
	public ContractManagerValidationException(String message, Throwable cause) {
		super(message, cause);
		addValidationMessage(message);
	}

	public ContractManagerValidationException(List<String> validationMessages) {
		super("CM_001");
		setValidationMessages(validationMessages);
	}

	public List<String> getValidationMessages() {
		return validationMessages;
	}

	/**
	 * Null empties the current list. Any other list replaces it, so later adds go into the
	 * caller's list.
	 */
	public void setValidationMessages(List<String> validationMessages) {
		if (validationMessages == null)
			this.validationMessages.clear();
		else
			this.validationMessages = validationMessages;
	}

	public void addValidationMessage(String validationMessage) {
		this.validationMessages.add(validationMessage);
	}
	
	@Override
	public String getMessage() {
		// Uses List.toString; for example, messages "a" and "b" give "[a, b]".
		return validationMessages.toString();
	}
}
