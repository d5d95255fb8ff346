package com.ericsson.cms.me.plugin.exception;

/**
 * A provider answered a plug-in's request with an error status; the message is the provider's
 * error text, which the manager passes on to the user.
 */
public class MEConnectException extends Exception {

	private static final long serialVersionUID = 2793349025810564427L;

	private final int responseCode;

	public MEConnectException(int responseCode, String message) {
		super(message);
		this.responseCode = responseCode;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
