/*
 * Unchecked exception that takes any mix of message and cause; because it extends
 * RuntimeException, callers are not forced to catch it.
 */
package com.ericsson.cms.me.exception;

public class MetadataEnhancementException extends RuntimeException {

	private static final long serialVersionUID = 2967321516407961852L;

	public MetadataEnhancementException() {
	}

	public MetadataEnhancementException(String message, Throwable cause) {
		super(message, cause);
	}

	public MetadataEnhancementException(String message) {
		super(message);
	}

	public MetadataEnhancementException(Throwable cause) {
		super(cause);
	}

}
