package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Sets several properties of one title from parallel name and value lists.
 */
public class SetTitlePropertiesMessageDispatcher extends ContentMessageDispatcher {
	/** parameter for title id */
	private static final String TITLE_ID = "titleId";
	/** parameter for property names */
	private static final String PROPERTY_NAMES = "propertyNames";
	/** parameter for property values */
	private static final String PROPERTY_VALUES = "propertyValues";

	/**
	 * Constructor
	 * 
	 * @param conf
	 *            the dispatcher configuration
	 * @param destination
	 *            the outgoing destination
	 */
	public SetTitlePropertiesMessageDispatcher(final IDispatcherConfiguration conf,final IDestination destination) {
    	super(conf, destination);
	}
	
	/**
	 * All properties in one message are set within a single transaction.
	 */
	@Transactional
	@Override
    protected WorkflowMessage generateResponse(final WorkflowMessage m) {
		
		Util.validateRequired(m, TITLE_ID);
		final long titleId = Util.getLongValue(m, TITLE_ID);
		final List<String> propertyNames = getListParameter(m,PROPERTY_NAMES);
		final List<String> propertyValues = getListParameter(m, PROPERTY_VALUES);
		// Validate that we have same number of names and values
		if (propertyNames.size() != propertyValues.size()){
			throw new RuntimeException("The size of propertyNames does not match the size of propertyValues");
		}
		for (int i = 0; i < propertyNames.size(); i++){
			// Allow the NULL to be used to set null values based on parsing
			String propertyValue = propertyValues.get(i);
			// The match ignores case, so "null", "Null" and "NULL" all clear the property; a real
			// text value of "null" cannot be stored this way. A null list entry would throw here.
			if (propertyValue.toUpperCase().equals("NULL")){
				propertyValue = null;
			}
			// Each property is set in list order; a repeated name ends with its last value.
			getTitleManager().setProperty(titleId, propertyNames.get(i), propertyValue);
		}
		return WorkflowMessageFactory.createAckMessage(m);
	}
}
