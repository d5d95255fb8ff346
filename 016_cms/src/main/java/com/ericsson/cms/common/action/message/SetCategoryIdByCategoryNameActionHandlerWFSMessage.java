/*
 * Workflow request message that asks for a category id to be set from a category name, created
 * from the execution context with its fixed message id. The constants name the request keys for
 * the title, subscription, xpath prefix and response error message.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import org.jbpm.graph.exe.ExecutionContext;

public class SetCategoryIdByCategoryNameActionHandlerWFSMessage extends
		GenericActionRequestMessage {
	
	private static final long serialVersionUID = -3953820897706324834L;
	
	public static final String TITLE_ID_REQUEST_KEY = "titleId";
	public static final String SUBSCRIPTION_ID_REQUEST_KEY = "subscriptionId";
	public static final String CATEGORY_NAME_XPATH_PREFIX = "categoryNameXpathPrefix";
	public static final String RESPONSE_ERROR_MSG_KEY = "responseErrorMsgKey";
	
	public SetCategoryIdByCategoryNameActionHandlerWFSMessage(ExecutionContext ec) {
		super(new MessageUIDImpl(MessageIDConstants.MSG_UID_SET_CATEGORY_ID_BY_CATEGORY_NAME.toString()), ec);
	}
}
