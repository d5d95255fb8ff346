/*
 * Reports a title's status by loading the title through HandlerUtil and returning the name of its
 * status enum constant in an ack message under "status".
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitleStatusMessageDispatcher extends AbstractMessageHandler {
	private static final String TITLE_STATUS = "status";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// check for required params
		validateRequired(message, "titleId");

		// parameters
		long titleId = Util.getLongValue(message, "titleId");
		Title title = HandlerUtil.getTitle(titleId);

		// create Ack Message
		response = WorkflowMessageFactory.createAckMessage(message);
		// name() sends the constant's declared identifier rather than any text from toString().
		response.putValue(TITLE_STATUS, title.getStatus().name());

		return response;
	}
}
