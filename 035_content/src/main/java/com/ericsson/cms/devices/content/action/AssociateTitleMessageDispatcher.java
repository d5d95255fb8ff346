/*
 * Handles a request to link a title to a category path. It checks that both parameters are
 * present, parses the title id, and uses injected title and content-class services to confirm the
 * title is active and is a category package. Only then does it ask the category manager to make
 * the association. Every failure is raised as a RuntimeException, which the inherited send turns
 * into a NACK carrying the message; success returns an ack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.content.CategoryMessageDispatcher;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Associates an active category package title with a category path.
 */
public class AssociateTitleMessageDispatcher extends CategoryMessageDispatcher {
	private static final String CATEGORY_TITLE_ID = "categoryTitleId";	
	private static final String CATEGORY_PATH = "categoryPath";	

	/**
	 * Constructor.
	 * 
	 * @param conf the dispatcher configuration.
	 * @param destination the destination.
	 */	
    public AssociateTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }	

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		// validate required parameters
		try {
	        // A missing parameter, or one that is blank after trimming, makes validateRequired
	        // throw; the original message is replaced by one fixed text naming both fields.
	        validateRequired(message, CATEGORY_TITLE_ID, CATEGORY_PATH);		        
		} catch (Exception e) {
			throw new RuntimeException("Title Id and Category Path are required fields.");
		}
		
		try {
			// parse title Id
			String titleIdStr = getMessageParameter(message, CATEGORY_TITLE_ID);
			// The raw, untrimmed value is parsed, so " 42" passes validation but fails here and is
			// reported as non-numeric.
			long titleId = Long.parseLong(titleIdStr);
		
		    ITitleManager titleService = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
		    
		    // check title status is ACTIVE
		    if(!titleService.isActive(titleId)) {
		    	// This exception and the category-package one below are caught by the generic
		    	// handler and wrapped, so the NACK text reads "Failed to associate category to
		    	// title : Title is not active".
		    	throw new RuntimeException("Title is not active");
		    }
		    
		    // make sure the title is a category package
			IContentClassService ccService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);
			if(!ccService.isCategoryPackage(titleId)) {
				throw new RuntimeException("Can not associate Category to a Non-Category Title");
			}
			
			// call service to associate Title to Category
	        ICategoryManager service = InjectionUtil.injectInstance("cms/CategoryManager/local", ICategoryManager.class);				
			String categoryPathStr = getMessageParameter(message, CATEGORY_PATH);		
			service.associateCategoryPackage(titleId, categoryPathStr, false, true);
		} catch (NumberFormatException nfe) {
			throw new RuntimeException("Title Id must be a numeric value.");		
		} catch (Exception e) {
			String msg = "Failed to associate category to title : " + e.getMessage();
			throw new RuntimeException(msg, e);
		} 

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();        
        
        // Reached only when every check and the association succeeded; the ack carries the
        // request's own UID and key.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        return response;
	}
}
