package com.ericsson.neptune.usermgmt.ad.exception;

/**
 * A failure reading or converting users of the Active Directory / LDAP server.
 */
public class ADException extends Exception {
	private static final long serialVersionUID = 1L;

	public ADException(String message) {
		super(message);
	}

	public ADException(String message, Throwable cause) {
		super(message, cause);
	}
}
