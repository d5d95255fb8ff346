/*
 * Reads up to five named properties of one title and returns their values in an ack message. For
 * each index from 1 to 5 it builds the indexed name key, reads the trimmed name from the request,
 * looks the property up through the title manager, and writes the result under the indexed value
 * key with the same index, so request slot i always answers in response slot i.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitlePropertiesMessageDispatcher extends AbstractMessageHandler {
	private static final String PROPERTY_NAME_PREFIX = "propertyName";
	private static final String PROPERTY_VALUE_PREFIX = "propertyValue";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// Only titleId and the first name slot go to validateRequired; slots 2 to 5 may be left
		// out of the request.
		validateRequired(message, "titleId", ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, 1));

		long titleId = Util.getLongValue(message, "titleId");
		// A fresh ack built from the request replaces the response argument, so nothing set on
		// that argument earlier reaches the caller.
		response = WorkflowMessageFactory.createAckMessage(message);

		ITitleManager manager = HandlerUtil.getTitleManager();

		// Five is a fixed upper bound, so a name under a sixth or later index is never read.
		for (int i = 1; i <= 5; i++) {
			String parameterName = ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, i);
			String name = Util.getStringValueTrimmed(message, parameterName);
			// A missing name skips the manager lookup, but that slot still gets a value below.
			String value = name != null ? manager.getProperty(titleId, name) : null;

			// A missing name and a null from getProperty both become the empty string, so all five
			// value keys are always present in the response.
			if (value == null) {
				value = "";
			}

			response.putValue(ContentMessageHelper.getIndexedParameterName(PROPERTY_VALUE_PREFIX, i), value);
		}

		return response;
	}

}
