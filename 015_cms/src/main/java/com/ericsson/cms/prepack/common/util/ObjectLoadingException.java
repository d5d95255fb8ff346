/*
 * Checked exception that loaders throw on failure; the no-argument and cause-only constructors use
 * a fixed message.
 */
package com.ericsson.cms.prepack.common.util;

public class ObjectLoadingException extends Exception {
	private static final long serialVersionUID = 8398041136517108928L;

	public ObjectLoadingException() {
		super("Exception While Loading Object!");
	}

	public ObjectLoadingException(Exception e) {
		super("Exception While Loading Object!", e);
	}

	public ObjectLoadingException(String message) {
		super(message);
	}

	public ObjectLoadingException(String message, Exception exception) {
		super(message, exception);

	}

}
