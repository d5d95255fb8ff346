/*
 * Checked exception raised when the test client cannot load its configuration, optionally keeping
 * the cause.
 */
package com.ericsson.cms.test.client;

public class TestClientException extends Exception {
	private static final long serialVersionUID = 1L;

	public TestClientException(String message, Throwable cause) {
		super(message, cause);
	}

	public TestClientException(String message) {
		super(message);
	}
}
