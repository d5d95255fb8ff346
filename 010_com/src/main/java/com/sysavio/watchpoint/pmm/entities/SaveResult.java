/*
 * Holds, in final fields, the outcome of a save: the title, its validation messages and, when the
 * title became a draft, the validation error.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;

/**
 * Plain ISavedTitle.
 */
public class SaveResult implements ISavedTitle {

	private final Title title;
	private final List<TitleValidationMessage> validationMessages;
	private final TitleValidationException validationError;

	public SaveResult(Title title, List<TitleValidationMessage> validationMessages) {
		this.title = title;
		// A null list becomes an empty one, so this constructor never leaves the messages null.
		this.validationMessages = (validationMessages != null) ? validationMessages
				: new ArrayList<TitleValidationMessage>();
		this.validationError = null;
	}

	/**
	 * The saved title with the validation error that made it a draft.
	 */
	public SaveResult(ISavedTitle saved, TitleValidationException validationError) {
		this.title = saved.getTitle();
		// With an error, its messages replace the saved ones; with a null error, this just copies
		// saved and keeps a null error.
		this.validationMessages = (validationError != null) ? validationError.getMessages()
				: saved.getValidationMessages();
		this.validationError = validationError;
	}

	public Title getTitle() {
		return title;
	}

	public List<TitleValidationMessage> getValidationMessages() {
		return validationMessages;
	}

	public TitleValidationException getValidationError() {
		return validationError;
	}
}
