package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;

/**
 * Delivers messages of the workflow server to devices of one resource type, and returns their
 * replies.
 */
public interface IAdaptor {

	void init(IAdaptorConfiguration conf);

	void destroy();

	/**
	 * @return true when this adaptor handles the request's message
	 */
	boolean canDeliver(IAdaptorRequest request);

	IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException;
}
