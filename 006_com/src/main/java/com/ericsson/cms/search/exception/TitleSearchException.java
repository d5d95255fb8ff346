/*
 * Checked exception for a failed title search. It can carry a message, a cause, or both.
 */
package com.ericsson.cms.search.exception;

/**
 * A title search (database or Elasticsearch) failed.
 */
public class TitleSearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public TitleSearchException(String message) {
		super(message);
	}

	public TitleSearchException(Throwable cause) {
		super(cause);
	}

	public TitleSearchException(String message, Throwable cause) {
		super(message, cause);
	}
}
