/*
 * Template for dispatchers that answer a request with a URL. generateResponse validates the
 * request, formats a configured URL pattern with arguments from the subclass through
 * MessageFormat, and returns an ack carrying the URL. Subclasses must supply validation and the
 * format arguments. The response key, the pattern source and extra response parameters are
 * optional overrides.
 */
package com.ericsson.cms.devices.content.manualtask;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.text.MessageFormat;

public abstract class AbstractGenerateURLMessageDispatcher extends ContentMessageDispatcher {

	protected static final String DEFAULT_URL_RESPONSE_PARAMETER = "url";
	protected static final String DEFAULT_URL_CONFIGURATION_PARAMETER = "url";

	public AbstractGenerateURLMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		// Validation comes first so that bad input throws before any formatting or response
		// building.
		validateRequiredParameters(request);
		String urlParameter = getURLResponseParameterName(request);
		String url = generateURL(request);
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);		
		response.putValue(urlParameter, url);
		updateResponseParameters(response, request);
		return response;
	}
	
	protected abstract void validateRequiredParameters(WorkflowMessage request);
	
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return DEFAULT_URL_RESPONSE_PARAMETER;
	}

	protected String getURLForFormatting(WorkflowMessage request) {
		return getPropertyValue(DEFAULT_URL_CONFIGURATION_PARAMETER);
	}

	protected String generateURL(WorkflowMessage request) {
		String urlForFormatting = getURLForFormatting(request);
		Object[] arguments = getArgumentsForFormatting(request);
		// Example: pattern "...?id={0}" with {"42"} gives "...?id=42". Placeholders without an
		// argument stay literal, and single quotes in the pattern act as MessageFormat quoting.
		String url = MessageFormat.format(urlForFormatting, arguments);
		return url;
	}
	
	protected abstract Object[] getArgumentsForFormatting(WorkflowMessage request);
	
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request) {
		// derived classes can override to add new parameters
	}
	
	protected void validateLongParameter(String val, String parm)  
	{  
	    // Non-numeric or blank text throws NumberFormatException here, and null throws on trim.
	    // Only parsed numbers reach the sign check: "-3" throws naming parm, while "0" passes.
	    Long longVal = Long.valueOf(val.trim());  
	    if(longVal < 0)
			throw new RuntimeException("Invalid value for Parameter "+parm);	    
	}  

}
