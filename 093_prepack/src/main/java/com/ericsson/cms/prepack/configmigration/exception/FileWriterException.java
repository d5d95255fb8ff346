/*
 * Checked exception that the file writers throw when writing or closing an output file fails. It
 * offers the four standard Exception constructors.
 */
package com.ericsson.cms.prepack.configmigration.exception;

public class FileWriterException extends Exception{
	private static final long serialVersionUID = -3265532224931247545L;

	public FileWriterException() {
		super();
	}

	public FileWriterException(String message) {
		super(message);
	}

	public FileWriterException(Throwable cause) {
		super(cause);
	}

	public FileWriterException(String message, Throwable cause) {
		super(message, cause);
	}
}
