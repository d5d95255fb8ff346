/*
 * Checked exception carrying the title validation messages, whose texts are joined into the
 * exception message.
 */
package com.sysavio.watchpoint.pmm.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A title failed validation; carries the validation messages.
 */
public class TitleValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<TitleValidationMessage> messages;

	public TitleValidationException(List<TitleValidationMessage> messages) {
		super(buildMessage(messages));
		// A null list becomes an empty one, so getMessages never returns null; a non-null list is
		// kept as given.
		this.messages = (messages != null) ? messages : new ArrayList<TitleValidationMessage>();
	}

	public List<TitleValidationMessage> getMessages() {
		return messages;
	}

	private static String buildMessage(List<TitleValidationMessage> messages) {
		StringBuilder sb = new StringBuilder();
		if (messages != null) {
			for (TitleValidationMessage m : messages) {
				// The separator goes in only once the builder holds text, so texts a and b give
				// "a; b"; a null or empty list gives an empty message.
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(m.getMessage());
			}
		}
		return sb.toString();
	}
}
