/*
 * Checked exception for config merge failures, with the four usual constructors for message,
 * cause, both or neither.
 */
package com.ericsson.cms.prepack.configmigration.exception;

public class ConfigMergeException extends Exception {

	private static final long serialVersionUID = 5214457921428310745L;

	public ConfigMergeException() {
	}

	public ConfigMergeException(String message) {
		super(message);
	}

	public ConfigMergeException(Throwable cause) {
		super(cause);
	}

	public ConfigMergeException(String message, Throwable cause) {
		super(message, cause);
	}

}
