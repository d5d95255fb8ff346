package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * the dispatcher specific for for WPCL message.
 *
 */
abstract class AbstractMessageDispatcher extends AbstractDispatcher {

	/** request message. */
	private WorkflowMessage request;

	/**
	 * @param conf IDispatcherConfiguration
	 * @param destination IDestination
	 */
	public AbstractMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

    /**
     * {@inheritDoc}
     */
    public final IMessage send(IMessage message) throws DispatcherException {
		// A new converter per call; request is an instance field, so one dispatcher instance must
		// not serve concurrent sends.
		com.sysavio.workflow.message.util.WPCLConverter converter = new com.sysavio.workflow.message.util.WPCLConverter();
		IMessage ret = null;
		try {
			// convert to WPCL
			request = converter.convert(message);
			// call the messages of the adaptor
			WorkflowMessage response = send();
	    	ret = converter.convert(response);
		} catch (Exception e) {
			// Any failure in send() becomes a NACK carrying the exception text instead of a
			// DispatcherException.
			WorkflowMessage response = generateNackMessage(e.getMessage());
			try {
				// If converting the NACK also fails, the failure is raised to the caller.
				ret = converter.convert(response);
			} catch (Exception e1) {
				throw new DispatcherException("NACK conversion failed: " + e.getMessage(), e1);
			}
    	}
    	return ret;
	}

	/**
	 * @return the request
	 */
	protected WorkflowMessage getRequest() {
		return request;
	}

	/**
	 * create ACK response.
	 * 
	 * @return WorkflowMessage
	 */
	protected WorkflowMessage createAckResponse() {
		return WorkflowMessageFactory.createAckMessage(request);
	}

	/**
	 * send the message to destination.
	 * 
	 * @return WorkflowMessage..
	 * @throws Exception
	 */
	protected abstract WorkflowMessage send() throws Exception;

	/**
	 * get a parameter with a given name. throws exception if the parameter is not exist
	 * 
	 * @param name
	 *            String
	 * @return String
	 */
	protected String getParameter(String name) {
		// Only a String value counts as present; a missing value or one of another type is
		// reported as required.
		Object value = request.getParameterValue(name);
		if (value instanceof String)
			return (value.toString());
		else
			throw new RuntimeException("Parameter " + name + " is required");
	}

	/**
	 * get a parameter with the given name.
	 * 
	 * DO NOT throw exception if the parameter does not exist, return null.
	 * 
	 * @param name
	 *            String
	 * @return String - return null if the key does not exist.
	 */
	protected String getOptionalParameter(String name) {
		Object value = request.getParameterValue(name);
		if (value instanceof String) {
			return (value.toString());
		} else {
			return null;
		}
	}

	/**
	 * get a parameter with a given name. throws exception if the parameter is not exist
	 * 
	 * @param name
	 * @return int
	 */
	protected int getIntegerParameter(String name) {
		Object value = request.getParameterValue(name);
		// Integer.valueOf throws NumberFormatException on non-numeric text, which the caller turns
		// into a NACK.
		if (value instanceof String)
			return Integer.valueOf((String) value);
		else
			throw new RuntimeException("Parameter " + name + " is required");
	}

    /**
     * get a parameter which is a List.
     * 
     * @param name
     * @return List
     */
    @SuppressWarnings("unchecked")
    protected List<String> getListParameter(String name) {
        Object value = request.getParameterValue(name);
        if (value instanceof List)
            return (List<String>) value;
        else
            throw new RuntimeException("Parameter " + name + " is required");
    }
	/**
	* generate a workflow message for nack response.
	 * 
	 * @param errorMessage
	 *            String
	 * @return WorkflowMessage
	 */
	protected WorkflowMessage generateNackMessage(String errorMessage) {
		// Built from the current request, so this must be called after request has been set.
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		// put the error-message to the response
		response.putValue("error-message", errorMessage);
		return response;
	}
}
