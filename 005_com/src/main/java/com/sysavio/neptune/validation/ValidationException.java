package com.sysavio.neptune.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicates that validation has failed
 * 
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Stores the validation messages
	 */
	private List<String> validationMessages = new ArrayList<String>();

	/**
	 * Default construtor
	 */
	public ValidationException() {

	}

	/**
	 * Custom contstructor
	 * 
	 * @param validationMessages
	 *            List of validation messages
	 */
	public ValidationException(List<String> validationMessages) {
		setValidationMessages(validationMessages);
	}

	/**
	 * Returns the list of validation messages associated with this exception
	 * 
	 * @return validationMessages
	 */
	public List<String> getValidationMessages() {
		return this.validationMessages;
	}

	/**
	 * Sets the list of validation messages for this exception
	 * 
	 * @param validationMessages
	 *            List of validation messages
	 */
	public void setValidationMessages(List<String> validationMessages) {
		if (validationMessages == null) {
			// A null argument empties the current list instead of storing null, so the getter and
			// adder never see null.
			this.validationMessages.clear();
		} else {
			// The caller's list is stored by reference; adding a message also changes that list.
			this.validationMessages = validationMessages;
		}
	}

	/**
	 * Adds a single validation message.
	 * 
	 * @param validationMessage
	 *            Validation message
	 */
	public void addValidationMessage(String validationMessage) {
		this.validationMessages.add(validationMessage);
	}

	@Override
	public String getMessage() {
		// Renders as a list string, "[]" when there are no messages.
		return this.validationMessages.toString();
	}

}
