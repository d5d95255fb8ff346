/*
 * Looks up one property of a title. titleId and propertyName are required, the trimmed name goes
 * to the title manager, and the value comes back in the ack under propertyValue.
 */
package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * ContentMessageDispatcher responsible for handling GetTitleProperty requests from WORKFLOW.
 */
public class GetTitlePropertyMessageDispatcher extends ContentMessageDispatcher {
	
	private static final String TITLE_ID = "titleId";
	private static final String PROPERTY_NAME = "propertyName";
	private static final String PROPERTY_VALUE = "propertyValue";

	public GetTitlePropertyMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		
		super(conf, destination);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		
		Util.validateRequired(request, new String[] { 
				TITLE_ID,
				PROPERTY_NAME });
		
		long titleId = Util.getLongValue(request, TITLE_ID);
		String propertyName = Util.getStringValueTrimmed(request, PROPERTY_NAME);
		
		// The title's existence is not checked here first, unlike the progress dispatcher; the
		// result for an unknown id depends on getProperty.
		String propertyValue = getTitleManager().getProperty(titleId, propertyName);
		// A null result becomes an empty string, so the response always carries propertyValue and
		// a missing property looks the same as an empty one.
		if(propertyValue == null) propertyValue = "";
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(PROPERTY_VALUE, propertyValue);
		
		return response;
	}
}
