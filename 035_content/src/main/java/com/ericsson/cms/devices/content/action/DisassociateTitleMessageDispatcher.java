/*
 * Handles a request to remove a title's category association. It checks that the title id is
 * present, then parses it and passes it to the category manager. Failures become RuntimeExceptions
 * that the inherited send reports as a NACK. Success returns an ack with the request's UID and
 * key.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.content.CategoryMessageDispatcher;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Removes the category association of a category package title.
 */
public class DisassociateTitleMessageDispatcher extends CategoryMessageDispatcher {
	private static final String CATEGORY_TITLE_ID = "categoryTitleId";

	/**
	 * Constructor.
	 * 
	 * @param conf the dispatcher configuration.
	 * @param destination the destination.
	 */	
    public DisassociateTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }	

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		// validate required parameters
		try {
	        validateRequired(message, CATEGORY_TITLE_ID);
		} catch (Exception e) {
			throw new RuntimeException("Title Id is required field.");
		}

		// call service to disassociate Title from Category
        ICategoryManager service = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManager.class);				
			
		String titleIdStr = getMessageParameter(message, CATEGORY_TITLE_ID);		
		try {
			// The raw value is parsed untrimmed, so padded digits fail here. NumberFormatException
			// is caught before the generic Exception handler, so it yields the numeric-value
			// message instead of the wrapped one.
			long titleId = Long.parseLong(titleIdStr);
			service.disassociateCategoryPackage(titleId);
		} catch (NumberFormatException nfe) {
			throw new RuntimeException("Title Id must be a numeric value.");
		} catch (Exception e) {
			String msg = "Failed to disassociate category from title : " + e.getMessage();
			throw new RuntimeException(msg, e);
		} 
		
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();        
        
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        return response;
	}
}
