/*
 * Asks a remote adaptor to resolve category ids from category names for a title and subscription,
 * and reports any business error through a process variable. The titleId, subscriptionId and
 * optional categoryNameXpathPrefix fields hold process variable names whose values go into the
 * request. The reply comes back from send through a router chosen by the message UID. A nack reply
 * raises an exception, while an error carried in an acknowledged reply is only stored, leaving
 * later nodes to decide.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.SetCategoryIdByCategoryNameActionHandlerWFSMessage;
import com.google.common.base.Strings;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Optional;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetCategoryIdByCategoryNameActionHandler implements ActionHandler {

	private static final long serialVersionUID = -8704755311990323255L;
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetCategoryIdByCategoryNameActionHandler.class));
	private String titleId;
	private String subscriptionId;
	private String categoryNameXpathPrefix;
	/**
	 * Names the variable that receives the error text from the reply; when this name is empty,
	 * such errors are dropped.
	 */
	private String errorMsg;

	@Override
	public void execute(ExecutionContext context) throws Exception {

		GenericActionRequestMessage request = new SetCategoryIdByCategoryNameActionHandlerWFSMessage(context);
		request.putValue("titleId", context.getVariable(titleId));
		request.putValue("subscriptionId", context.getVariable(subscriptionId));
		// The prefix key is sent only when the field is configured; its value is read from the
		// variable it names and may be null.
		Optional.ofNullable(categoryNameXpathPrefix).ifPresent(prefix -> 
			request.putValue("categoryNameXpathPrefix", context.getVariable(prefix)));
		
		if(logger.isDebugEnabled()){
			logger.debug("checked subscriptionId[" + context.getVariable(subscriptionId) + "]");
		}
		IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());

		WorkflowMessage responseMsg = router.send(request);

		if (WorkflowMessage.MessageType.nack == responseMsg.getType()) {
			throw new RuntimeException("Fail to process category Id, error: "
					+ responseMsg.getParameterValue("error-message"));
		}
		// if there is an error message, set it into the context variable named by errorMsg
		String errorMessage = (String) responseMsg.getParameterValue("responseErrorMsgKey");
		if(logger.isDebugEnabled()){
			logger.debug(String.format("errorMessageKey: [%s], errorMessageValue: [%s]", errorMsg, errorMessage));
		}
		// Both the reply text and the target variable name must be non-empty, so an empty reply
		// never clears an earlier message.
		if(!Strings.isNullOrEmpty(errorMessage) && !Strings.isNullOrEmpty(errorMsg)){
			context.getContextInstance().setVariable(errorMsg, errorMessage);
		}
		
	}

	/**
	 * @return the titleId
	 */
	public String getTitleId() {
		return titleId;
	}

	/**
	 * @param titleId the titleId to set
	 */
	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	/**
	 * @return the subscriptionId
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * @param subscriptionId the subscriptionId to set
	 */
	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getCategoryNameXpathPrefix() {
		return categoryNameXpathPrefix;
	}

	public void setCategoryNameXpathPrefix(String categoryNameXpathPrefix) {
		this.categoryNameXpathPrefix = categoryNameXpathPrefix;
	}
	
}
