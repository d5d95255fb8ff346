/*
 * Sets one named property on one title from a workflow message, then acknowledges the message.
 * generateResponse requires titleId and propertyName. It reads the id as a long and the name and
 * value through getStringValueTrimmed, and passes all three to the inherited title manager's
 * setProperty.
 */
package com.ericsson.cms.devices.content.properties;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class SetTitlePropertyMessageDispatcher extends ContentMessageDispatcher {
	/** parameter for title id */
	private static final String TITLE_ID = "titleId";
	/** parameter for the property name */
	private static final String PROPERTY_NAME = "propertyName";
	/** parameter for a value */
	private static final String PROPERTY_VALUE = "propertyValue";

	/**
	 * Constructor
	 * 
	 * @param conf
	 *            the dispatcher configuration
	 * @param destination
	 *            the outgoing destination
	 */
	public SetTitlePropertyMessageDispatcher(final IDispatcherConfiguration conf,final IDestination destination) {
    	super(conf, destination);
	}
	
	@Transactional
	@Override
    protected WorkflowMessage generateResponse(final WorkflowMessage m) {
		
		// propertyValue is left out of this check, so a message may omit it; whatever
		// getStringValueTrimmed returns for it is passed on unchanged.
		Util.validateRequired(m, TITLE_ID,PROPERTY_NAME);
		final long titleId = Util.getLongValue(m, TITLE_ID);
		final String propertyName = Util.getStringValueTrimmed(m, PROPERTY_NAME);
		// Unlike SetTitlePropertiesMessageDispatcher, the text NULL is not turned into a null
		// value here.
		final String propertyValue = Util.getStringValueTrimmed(m, PROPERTY_VALUE);
		getTitleManager().setProperty(titleId, propertyName, propertyValue);
		// The acknowledgement is created only after setProperty returns, and it carries no
		// property data back.
		return WorkflowMessageFactory.createAckMessage(m);
	}
}
