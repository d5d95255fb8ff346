/*
 * Removes the category association of a title. It requires the title id, parses it as a long and
 * asks the category manager, looked up through HandlerUtil, to disassociate it. Failures surface
 * as RuntimeExceptions with fixed or prefixed messages, and success returns an ack with the
 * request's UID and key.
 */
package com.ericsson.cms.devices.webservices.categorymgmt.messagehandlers;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class DisassociateTitleMessageHandler extends AbstractMessageHandler {

	private static final String CATEGORY_MANAGER_URI = "cms/CategoryManager/local";
	private static final String CATEGORY_TITLE_ID = "categoryTitleId";
	private static final Logger logger = Logger.getLogger(DisassociateTitleMessageHandler.class);
	
	public DisassociateTitleMessageHandler() {
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		try {
			validateRequired(message, CATEGORY_TITLE_ID);
		} catch(Exception e) {
			throw new RuntimeException("Title Id is required field.");
		}
		// The lookup happens before parsing and outside the try below, so a lookup failure
		// propagates without the disassociate prefix.
		ICategoryManager service = HandlerUtil.getService(CATEGORY_MANAGER_URI, ICategoryManager.class);
		String titleIdStr = (String) getMessageParameter(message, CATEGORY_TITLE_ID);
		try {
			long titleId = Long.parseLong(titleIdStr);
			service.disassociateCategoryPackage(titleId);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Title Id must be a numeric value.");			
		} catch (Exception e) {
			String msg = "Failed to disassociate category from title : " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
