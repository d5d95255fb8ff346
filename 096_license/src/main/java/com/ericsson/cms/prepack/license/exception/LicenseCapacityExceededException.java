/*
 * Checked exception that adds no state or behaviour to LicenseInvalidException. Its four
 * constructors pass straight to the parent, so a catch of the parent type also catches it.
 */
package com.ericsson.cms.prepack.license.exception;

public class LicenseCapacityExceededException extends LicenseInvalidException {
	private static final long serialVersionUID = -2720933820773665795L;

	public LicenseCapacityExceededException() {}

	public LicenseCapacityExceededException(final String message) {
		super(message);
	}

	public LicenseCapacityExceededException(final Throwable cause) {
		super(cause);
	}

	public LicenseCapacityExceededException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
