/*
 * Asks a remote action service, through the action router, to check an ME profile result, and
 * copies three fields of its reply into process variables. The root token id is sent as the
 * request key together with the reValidate flag. A nack reply aborts the action with an exception
 * before any variable is set.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.ActionRouterImpl;
import com.ericsson.cms.action.client.routing.IActionRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.MEProfileResultCheckerWFSMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class MEProfileResultChecker implements ActionHandler {

	private static final long serialVersionUID = -2648802327663709969L;
	
	private static final String UPDATE_BUYOPTION_FAILURE = "buyOptionUpdateFail";
	private static final String ME_ERROR_MESSAGE = "meErrorMsg";
	private static final String PROFILE_NUMBER = "profileNumber";
	
	/**
	 * Name of the process variable holding the Boolean flag, not the flag itself.
	 */
	private String reValidate;

	public void execute(ExecutionContext context) throws Exception {
		
		long requestKey = context.getProcessInstance().getRootToken().getId();
		// Null if the named variable is unset, and a non-Boolean value fails the cast.
		Boolean validateSelection = (Boolean) context.getVariable(getReValidate());
	
		GenericActionRequestMessage request = new MEProfileResultCheckerWFSMessage(context);
		request.putValue("requestKey", requestKey);
		request.putValue("reValidate", validateSelection);
		
		IActionRouter router = new ActionRouterImpl();
		
		WorkflowMessage responseMsg = router.send(request);
		
		if (WorkflowMessage.MessageType.nack == responseMsg.getType()) {
			throw new RuntimeException("Check ME Profile Result Fail, error: " + responseMsg.getParameterValue("error-message"));
		}
		
		String buyOptionUpdateFail = (String)responseMsg.getParameterValue(UPDATE_BUYOPTION_FAILURE);
		String meErrorMsg = (String)responseMsg.getParameterValue(ME_ERROR_MESSAGE);
		String profileNumber = (String)responseMsg.getParameterValue(PROFILE_NUMBER);
		// Each reply value is stored under the same name it had in the reply, through the context
		// instance rather than the execution context.
		context.getContextInstance().setVariable(UPDATE_BUYOPTION_FAILURE, buyOptionUpdateFail);
		context.getContextInstance().setVariable(ME_ERROR_MESSAGE, meErrorMsg);
		context.getContextInstance().setVariable(PROFILE_NUMBER, profileNumber);
		
	}

	public String getReValidate() {
		return reValidate;
	}

	public void setReValidate(String reValidate) {
		this.reValidate = reValidate;
	}

}
