/*
 * Each newInstance call returns a new factory, and each createDefaultResponse call returns a new,
 * empty AdaptorResponseImpl.
 */
package com.sysavio.workflow.adaptor.internal;

import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;

/**
 * Creates the empty responses the default adaptor fills.
 */
public class AdaptorResponseFactory {

	protected AdaptorResponseFactory() {
	}

	public static AdaptorResponseFactory newInstance() {
		return new AdaptorResponseFactory();
	}

	/**
	 * The request is not read, so every request gets the same kind of blank response.
	 */
	public IAdaptorResponse createDefaultResponse(IAdaptorRequest request) {
		return new AdaptorResponseImpl();
	}
}
