/*
 * Checked exception that holds a list of validation error texts. The constructor stores the given
 * list reference without copying it. addValidationError creates an empty ArrayList only when the
 * list is null, then appends to it.
 */
package com.ericsson.cms.me.exception;

import java.util.ArrayList;
import java.util.List;

public class SubsProfileValidationException extends Exception {
	private static final long serialVersionUID = 6005307625798079355L;

	List<String> validationErrors;
	
	public SubsProfileValidationException(List<String> validationErrors) {
		setValidationErrors(validationErrors);
	}
	
	public void addValidationError(String validationError) {
		if (validationErrors==null){
			validationErrors = new ArrayList<String>();
		}
		validationErrors.add(validationError);
	}

	public void setValidationErrors(List<String> validationErrors) {
		this.validationErrors = validationErrors;
	}

	public List<String> getValidationErrors() {
		return validationErrors;
	}

}
