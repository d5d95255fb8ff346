/*
 * Checked exception for an unusable license that keeps its own copy of the message, which
 * setMessage can replace after construction.
 */
package com.sysavio.neptune.licensing;

import java.io.Serializable;

public class InvalidLicenseException extends Exception implements Serializable {
	private static final long serialVersionUID = 1665211975260013030L;
	/**
	 * getMessage reads this field, not Throwable's message, so the no-argument and cause-only
	 * constructors make getMessage return null.
	 */
	private String message=null;
	public InvalidLicenseException() {
		super();
	}
	public InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
		this.message=message;
	}

	public InvalidLicenseException(String message) {
		super(message);
		this.message=message;
	}
	public InvalidLicenseException(Throwable cause) {
		super(cause);
	}
	@Override
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

}
