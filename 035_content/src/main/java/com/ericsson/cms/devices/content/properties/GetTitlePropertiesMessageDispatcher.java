/*
 * Reads up to five properties of one title and returns their values under indexed response keys.
 * Only the first indexed name is required. Index i pairs the i-th name parameter with the i-th
 * value key, and all five value keys are written to the ack whatever was sent.
 */
package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class GetTitlePropertiesMessageDispatcher extends ContentMessageDispatcher {
	
	private static final String TITLE_ID = "titleId";
	private static final String PROPERTY_NAME_PREFIX = "propertyName";
	private static final String PROPERTY_VALUE_PREFIX = "propertyValue";

	public GetTitlePropertiesMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		
		super(conf, destination);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		
		Util.validateRequired(request, new String[] { 
				TITLE_ID,
				getIndexedParameterName(PROPERTY_NAME_PREFIX, 1) });
		
		long titleId = Util.getLongValue(request, TITLE_ID);
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
    	
    	ITitleManager manager = getTitleManager();
    	
    	// The upper bound is fixed at five; names at higher indexes are ignored.
    	for(int i=1; i<= 5 ; i++) {
    		String parameterName = getIndexedParameterName(PROPERTY_NAME_PREFIX, i);
    		String name = Util.getStringValueTrimmed(request, parameterName);
    		// A null name skips the manager call. A null result from either path becomes an empty
    		// string. For example, if only names 1 and 2 are sent, values 3 to 5 come back as
    		// empty strings.
    		String value = (name != null) ? manager.getProperty(titleId, name) : null;
    		if(value == null) value = "";
    		response.putValue(getIndexedParameterName(PROPERTY_VALUE_PREFIX, i), value);
    	}
    	
    	return response;
	}
}
