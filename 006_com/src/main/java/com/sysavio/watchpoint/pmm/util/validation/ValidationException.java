/*
 * Unchecked exception whose message list is never null: the message and cause constructors leave
 * it empty, while the list constructor copies the list and uses its text as the exception message.
 */
package com.sysavio.watchpoint.pmm.util.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** An entity was refused: the messages say why (all of them, found before anything was saved). */
public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<ValidationMessage> messages;

	public ValidationException(String message) {
		super(message);
		this.messages = Collections.emptyList();
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
		this.messages = Collections.emptyList();
	}

	public ValidationException(Throwable cause) {
		super(cause);
		this.messages = Collections.emptyList();
	}

	public ValidationException(List<ValidationMessage> messages) {
		super(String.valueOf(messages));
		// Copied so that later changes to the caller's list do not alter the exception; a null
		// list throws here.
		this.messages = new ArrayList<ValidationMessage>(messages);
	}

	public List<ValidationMessage> getMessages() {
		return messages;
	}
}
