/*
 * Stores one property of a title from the request's trimmed name and value, then returns an ack.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class SetTitlePropertyMessageDispatcher extends AbstractMessageHandler {
	private static final String PROPERTY_NAME = "propertyName";
	private static final String PROPERTY_VALUE = "propertyValue";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// Only titleId and propertyName are validated; propertyValue is not required.
		validateRequired(message, "titleId", PROPERTY_NAME);

		long titleId = Util.getLongValue(message, "titleId");
		String propertyName = Util.getStringValueTrimmed(message, PROPERTY_NAME);
		// This handler has no NULL keyword; the trimmed text is passed to setProperty as given.
		String propertyValue = Util.getStringValueTrimmed(message, PROPERTY_VALUE);

		HandlerUtil.getTitleManager().setProperty(titleId, propertyName, propertyValue);

		// The ack is created only after setProperty returns, so an exception from the manager
		// means no ack is built here.
		response = WorkflowMessageFactory.createAckMessage(message);
		return response;
	}

}
