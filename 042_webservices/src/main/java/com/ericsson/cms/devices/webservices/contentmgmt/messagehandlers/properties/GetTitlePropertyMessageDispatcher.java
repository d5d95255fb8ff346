/*
 * Looks up one property of a title by its trimmed name and returns the value in an ack message
 * under "propertyValue".
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitlePropertyMessageDispatcher extends AbstractMessageHandler {

	private static final String PROPERTY_NAME = "propertyName";
	private static final String PROPERTY_VALUE = "propertyValue";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// Both titleId and propertyName go through the inherited validateRequired before any value
		// is read.
		validateRequired(message, "titleId", PROPERTY_NAME);

		long titleId = Util.getLongValue(message, "titleId");
		String propertyName = Util.getStringValueTrimmed(message, PROPERTY_NAME);

		String propertyValue = HandlerUtil.getTitleManager().getProperty(titleId, propertyName);

		// The response carries the same empty string whether getProperty returned null or an empty
		// value.
		if (propertyValue == null) {
			propertyValue = "";
		}

		// The ack is built from the request only after the lookup, and it replaces the response
		// argument.
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(PROPERTY_VALUE, propertyValue);

		return response;
	}

}
