/*
 * Lists the reasons a pitch schedule is refused; each becomes a ValidationMessage whose code is
 * the constant's name.
 */
package com.sysavio.watchpoint.pmm.schedule;

import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;

import java.text.MessageFormat;

/** Why a pitch schedule is refused. */
public enum ValidationErrors {

	CONTEXTID_REQUIRED("A distribution partner (context id) is required."),
	NODISTPARTNER("No distribution partner exists for context id {0}."),
	NOSRCPARTNER("No source partner exists with id {0}."),
	PITCHDATE_REQUIRED("A pitch date is required."),
	PITCHDATE_PAST("The pitch date must not be in the past.");

	private final String text;

	ValidationErrors(String text) {
		this.text = text;
	}

	public ValidationMessage getValidationMessage(Object... args) {
		// MessageFormat fills {0} with the first argument, so NODISTPARTNER with 42 reads "No
		// distribution partner exists for context id 42."
		return new ValidationMessage(name(), MessageFormat.format(text, args));
	}
}
