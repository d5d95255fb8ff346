package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * implement Abort dispatcher.
 *
 */
public class Abort extends AbstractMessageDispatcher {

	/** error message parameter. */
	protected final static String ERROR_MESSAGE = "errorMessage";

	/**
	 * constructor.
	 * 
	 * @param conf
	 *            iDispatcher configuration.
	 * @param destination
	 *            IDestination.
	 */
	public Abort(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

    /**
     * {@inheritDoc}
     * @throws Exception 
     */
    protected WorkflowMessage send() throws Exception {
		// get message from abort
		WorkflowMessage request = getRequest();
		// create NACK response
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		// get error message
		String errorMesasge = (String) request.getParameterValue(ERROR_MESSAGE);
		// The NACK carries the caller's text under "error-message", the same key
		// generateNackMessage uses; a missing or non-String parameter makes the cast fail or store
		// null.
		response.putValue("error-message", errorMesasge);
		return response;
    	}
}
