/*
 * Builds the title-mapping completion URL without reading the request. It validates nothing,
 * supplies no arguments, and returns the formatted pattern under urlForTitleMappingCompletion.
 */
package com.ericsson.cms.devices.content.manualtask;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class GenerateURLForTitleMappingCompletionMessageDispatcher extends AbstractGenerateURLMessageDispatcher {

	private static final String URL_RESPONSE_PARAMETER = "urlForTitleMappingCompletion";
	
	public GenerateURLForTitleMappingCompletionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		// With no arguments, any placeholder in the configured pattern stays literal, though
		// MessageFormat quote handling still applies.
		return new Object[] {};
	}

	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}

}
