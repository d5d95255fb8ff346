/*
 * Checked exception whose four constructors pass an optional message and an optional cause
 * straight to Exception, so callers must catch or declare it.
 */
package com.ericsson.cms.prepack.configmigration.cmd.exception;

public class ConfigMigrationValidationException extends Exception {

	private static final long serialVersionUID = 1553819298880353682L;

	public ConfigMigrationValidationException() {
		super();
	}

	public ConfigMigrationValidationException(String msg) {
		super(msg);
	}

	public ConfigMigrationValidationException(Throwable t) {
		super(t);
	}

	public ConfigMigrationValidationException(String msg, Throwable t) {
		super(msg, t);
	}

}
