/*
 * Builds the URL for fixing a title. It requires titleId, rejects negative ids, formats the
 * configured url pattern with the id as {0}, and returns the result under urlToFixTitle.
 */
package com.ericsson.cms.devices.content.manualtask;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class GenerateURLForFixTitleValidationMessageDispatcher extends AbstractGenerateURLMessageDispatcher {

	private static final String TITLE_ID = "titleId";
	private static final String URL_RESPONSE_PARAMETER = "urlToFixTitle";
	
	public GenerateURLForFixTitleValidationMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, new String[] {TITLE_ID});
		// The id is read as a Long and turned back to text so that validateLongParameter can apply
		// its negative check.
		String titleId = Util.getLongValue(request, TITLE_ID).toString();
		validateLongParameter(titleId, TITLE_ID);
	}

	@Override
	protected Object[] getArgumentsForFormatting(WorkflowMessage request) {
		// Passed as a String so that MessageFormat inserts the digits as-is. A Long would get
		// locale grouping, for example 12345 becoming "12,345".
		String titleId = Util.getLongValue(request, TITLE_ID).toString();
		return new Object[] {titleId};
	}

	@Override
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return URL_RESPONSE_PARAMETER;
	}

}
