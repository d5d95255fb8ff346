/*
 * Unchecked subtype of PMMRuntimeException; none of its constructors sets an error code, so
 * getErrorCode returns null.
 */
package com.sysavio.watchpoint.pmm.core;

public class NoTitleForAnAssetException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	public NoTitleForAnAssetException(String message) {
		super(message);
	}

	public NoTitleForAnAssetException(String message, Throwable cause) {
		super(message, cause);
	}

	public NoTitleForAnAssetException(Throwable cause) {
		super(cause);
	}
}
