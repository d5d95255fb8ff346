/*
 * Checked exception for migration failures; IConfigPostHanlder.postHandle declares it, so
 * post-handlers such as the splitter report errors through it.
 */
package com.ericsson.cms.prepack.configmigration.exception;

public class ConfigMigrationException extends Exception {

	private static final long serialVersionUID = -1410511434075872614L;

	public ConfigMigrationException() {
	}

	public ConfigMigrationException(String message) {
		super(message);
	}

	public ConfigMigrationException(Throwable cause) {
		super(cause);
	}

	public ConfigMigrationException(String message, Throwable cause) {
		super(message, cause);
	}

}
