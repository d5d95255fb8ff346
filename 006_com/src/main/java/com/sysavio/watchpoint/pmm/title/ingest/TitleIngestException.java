/*
 * Checked exception of the ingest services; it can carry a message, a cause, or both.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

public class TitleIngestException extends Exception {

	private static final long serialVersionUID = 1L;

	public TitleIngestException(String message) {
		super(message);
	}

	public TitleIngestException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitleIngestException(Throwable cause) {
		super(cause);
	}
}
