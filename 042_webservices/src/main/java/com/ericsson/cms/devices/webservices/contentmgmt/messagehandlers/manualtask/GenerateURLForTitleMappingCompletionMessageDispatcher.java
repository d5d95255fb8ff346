package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.manualtask;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 *
 * Message Dispatcher to generate url for title mapping validation.
 * Dispatches a response message with a property called
 * urlForTitleMappingCompletion. The generated url can be followed to obtain
 * title information for title which are not mapped and workflow may or
 * maynot be triggered.
 * 
 */
public class GenerateURLForTitleMappingCompletionMessageDispatcher extends AbstractGenerateURLMessageDispatcher {

	private static final String URL_RESPONSE_PARAMETER = "urlForTitleMappingCompletion";
	
	/**
	 * This URL takes no parameters, so there is nothing to check.
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
	}
	
	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}
	
	@Override
	protected String getURLForFormatting(WorkflowMessage request) {
		return "/portal/#Content.Search?action=SELECT";
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		// Empty because the template has no placeholders.
		return new Object[]{};
	}
}
