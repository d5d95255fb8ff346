/*
 * Checked exception for failures while deciding a file's config type, thrown by identifiers such
 * as the properties and XML ones when loading fails.
 */
package com.ericsson.cms.prepack.configmigration.exception;

public class ConfigDecideException extends Exception {

	private static final long serialVersionUID = 3515040157858239492L;

	public ConfigDecideException() {
	}

	public ConfigDecideException(String message) {
		super(message);
	}

	public ConfigDecideException(Throwable cause) {
		super(cause);
	}

	public ConfigDecideException(String message, Throwable cause) {
		super(message, cause);
	}

}
