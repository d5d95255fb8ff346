/*
 * Checked exception built from either a message or a wrapped cause.
 */
package com.ericsson.cms.me.plugin.exception;

public class MEPluginException extends Exception {

	public MEPluginException(String message) {
		super(message);
	}

	public MEPluginException(Throwable cause) {
		super(cause);
	}
}
