/*
 * A subclass of AdaptorRuntimeException, so callers catching that also catch configuration
 * failures; its constructors only forward message and cause.
 */
package com.sysavio.workflow.adaptor.conf;

import com.sysavio.workflow.adaptor.AdaptorRuntimeException;

/**
 * A message has no usable configuration.
 */
public class AdaptorConfigurationException extends AdaptorRuntimeException {

	private static final long serialVersionUID = 1L;

	public AdaptorConfigurationException(String message) {
		super(message);
	}

	public AdaptorConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
