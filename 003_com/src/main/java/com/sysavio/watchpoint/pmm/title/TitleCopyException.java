/*
 * Checked exception for a failed title copy, which the title copy calls declare. Each constructor
 * passes its message, cause or both unchanged to Exception.
 */
package com.sysavio.watchpoint.pmm.title;

public class TitleCopyException extends Exception {

	private static final long serialVersionUID = 1L;

	public TitleCopyException(String message) {
		super(message);
	}

	public TitleCopyException(String message, Throwable cause) {
		super(message, cause);
	}

	public TitleCopyException(Throwable cause) {
		super(cause);
	}
}
