/*
 * Sets several properties of one title from two parallel list parameters, pairing the i-th name
 * with the i-th value, then sends an ack. Both lists must be the same length. A value spelled NULL
 * in any letter case clears that property instead of storing the text.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class SetTitlePropertiesMessageDispatcher extends AbstractMessageHandler {
	private static final String PROPERTY_NAMES = "propertyNames";
	private static final String PROPERTY_VALUES = "propertyValues";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		// Only titleId is checked here; the two lists are read without a presence check in this
		// method.
		Util.validateRequired(request, new String[] { "titleId" });

		long titleId = Util.getLongValue(request, "titleId");

		List propertyNames = HandlerUtil.getListParameter(request, PROPERTY_NAMES);
		List propertyValues = HandlerUtil.getListParameter(request, PROPERTY_VALUES);

		// The size check runs before the loop, so a mismatched request writes no property at all.
		if (propertyNames.size() != propertyValues.size()) {
			throw new RuntimeException("The size of propertyNames does not match the size of propertyValues");
		}

		// Pairs are passed to setProperty in list order, so if a name appears twice, the call with
		// its later value comes last.
		for (int i = 0; i < propertyNames.size(); i++) {
			// Each value is cast to String; a non-String element throws ClassCastException, and a
			// null element throws NullPointerException at toUpperCase.
			String propertyValue = (String) propertyValues.get(i);

			// the literal "NULL" (any case) clears the property
			if (propertyValue.toUpperCase().equals("NULL")) {
				propertyValue = null;
			}

			HandlerUtil.getTitleManager().setProperty(titleId, (String) propertyNames.get(i), propertyValue);
		}

		response = WorkflowMessageFactory.createAckMessage(request);

		return response;
	}

}
