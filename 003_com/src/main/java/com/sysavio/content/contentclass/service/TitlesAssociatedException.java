/*
 * A ContentClassPersistenceException subtype with message, message-and-cause and cause
 * constructors, so every catch of its base type also catches it.
 */
package com.sysavio.content.contentclass.service;

public class TitlesAssociatedException extends ContentClassPersistenceException {

	private static final long serialVersionUID = 1L;

	public TitlesAssociatedException(String message) {
		super(message);
	}

	public TitlesAssociatedException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitlesAssociatedException(Throwable cause) {
		super(cause);
	}
}
