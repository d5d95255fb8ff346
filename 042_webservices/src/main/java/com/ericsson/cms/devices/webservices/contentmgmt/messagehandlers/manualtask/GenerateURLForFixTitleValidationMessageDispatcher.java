package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.manualtask;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 *
 * Message Dispatcher to generate url for fixing title metadata validation.
 * Dispatches a response message with a property called "urlToFixTitle". The
 * generated url can be followed to perform fix of title validation
 * 
 */
public class GenerateURLForFixTitleValidationMessageDispatcher extends AbstractGenerateURLMessageDispatcher {
	
	private static final String URL_RESPONSE_PARAMETER = "urlToFixTitle";
	
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		
		// Presence is checked first so the numeric read below does not see an absent titleId.
		Util.validateRequired(request, "titleId");
		// The value is read as a long and turned back into text so validateLongParameter can
		// reject negatives.
		String titleId = Util.getLongValue(request, "titleId").toString();
		validateLongParameter(titleId, "titleId");
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		// Passed as a String rather than a Long so MessageFormat does not insert grouping
		// separators, e.g. 12345 would otherwise become "12,345".
		String titleId = Util.getLongValue(request, "titleId").toString();
		return new Object[]{titleId};
	}
	
	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}

	@Override
	protected String getURLForFormatting(WorkflowMessage request) {
		return "/portal/#Content.Search?action=CORRECT&titleId={0}";
	}
}
