/*
 * Associates a title with a category path. Once both parameters are present, it parses the title
 * id and checks, in order, that the title is active, is not an offer and is a category package.
 * Only then does the category manager make the association. The services are looked up by name
 * through HandlerUtil. Each failure is rethrown as a RuntimeException with a readable message, and
 * success returns an ack carrying the request's UID and key.
 */
package com.ericsson.cms.devices.webservices.categorymgmt.messagehandlers;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class AssociateTitleMessageHandler extends AbstractMessageHandler {

	private static final String CATEGORY_TITLE_ID = "categoryTitleId";
	private static final String CATEGORY_PATH = "categoryPath";
	private static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
	private static final String CONTENT_CLASS_SERVICE_URI = "cms/ContentClassService/local";
	private static final String CATEGORY_MANAGER_URI = "cms/CategoryManager/local";
	private static final Logger logger = Logger.getLogger(AssociateTitleMessageHandler.class);
	
	public AssociateTitleMessageHandler() {
		setLogger(logger);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		try {
			validateRequired(message, CATEGORY_TITLE_ID, CATEGORY_PATH);
		} catch(Exception e) {
			// The validator's own exception is replaced, so the caller sees one fixed message
			// whichever field is missing.
			throw new RuntimeException("Title Id and Category Path are required fields.");
		}
		try {
			String titleIdStr = (String) getMessageParameter(message, CATEGORY_TITLE_ID);
			long titleId = Long.parseLong(titleIdStr);
			ITitleManager titleService = HandlerUtil.getService(TITLE_MANAGER_URI, ITitleManager.class);
			if (!titleService.isActive(titleId)) {
				throw new RuntimeException("Title is not active");
			}
			if (titleService.isOffer(titleId)) {
				throw new RuntimeException("Can not associate Offer to Category.");
			}
			IContentClassService ccService = HandlerUtil.getService(CONTENT_CLASS_SERVICE_URI, IContentClassService.class);
			if (!ccService.isCategoryPackage(titleId)) {
				throw new RuntimeException("Can not associate Category to a Non-Category Title");
			}
			ICategoryManager categoryService = HandlerUtil.getService(CATEGORY_MANAGER_URI, ICategoryManager.class);
			String categoryPathStr = (String) getMessageParameter(message, CATEGORY_PATH);
			categoryService.associateCategoryPackage(titleId, categoryPathStr, false, true);
		} catch (NumberFormatException e) {
			throw new RuntimeException("Title Id must be a numeric value.");			
		} catch (Exception e) {
			String msg = "Failed to associate category to title : " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		// The response argument is not used; a new ack is built and returned in its place.
		response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		return response;
	}
}
