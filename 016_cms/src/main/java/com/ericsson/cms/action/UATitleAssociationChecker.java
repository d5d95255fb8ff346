/*
 * Asks a routed adaptor whether a UA title must be created or updated for the current process, and
 * copies the answer into process variables. execute tags the request with the root token id and
 * sends it through the router picked by the message UID. It fails on a nack reply, then stores
 * createUA, updateUA, uaPackageAssetId and childTitleList, plus uaTitleId when present.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.UATitleAssociationCheckerWFSMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class UATitleAssociationChecker implements ActionHandler {

  private static final long serialVersionUID = -5276845659051691322L;
  
  private static final String CHILD_TITLE_LIST = "childTitleList";
  private static final String CREATE_UA = "createUA";
  private static final String UPDATE_UA = "updateUA";
  private static final String UA_PACKAGE_ASSET_ID = "uaPackageAssetId";
  private static final String UA_TITLE_ID = "uaTitleId";
  
	@Override
	public void execute(ExecutionContext context) throws Exception {
		// The root token id is shared by every token of the process instance, so it keys the
		// request per process.
		long requestKey = context.getProcessInstance().getRootToken().getId();
		
		GenericActionRequestMessage request = new UATitleAssociationCheckerWFSMessage(context);
		request.putValue("requestKey", requestKey);
		
		IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
        WorkflowMessage responseMsg = router.send(request);
        
        // A nack stops the workflow with the adaptor's error-message parameter in the exception
        // text.
        if (WorkflowMessage.MessageType.nack == responseMsg.getType()) {
            throw new RuntimeException("Fail to create or update UA title, error: " + responseMsg.getParameterValue("error-message"));
        }
        
        // Boolean.valueOf gives false for a null or non-"true" string, so absent flags are stored
        // as false.
        Boolean createUA = Boolean.valueOf((String)responseMsg.getParameterValue(CREATE_UA));
        Boolean updateUA = Boolean.valueOf((String)responseMsg.getParameterValue(UPDATE_UA));
        String uaPackageAssetId = (String)responseMsg.getParameterValue(UA_PACKAGE_ASSET_ID);
        String uaTitleId = (String)responseMsg.getParameterValue(UA_TITLE_ID);
        List<String> titleList = (List<String>)responseMsg.getParameterValue(CHILD_TITLE_LIST);
        
        context.getContextInstance().setVariable(CREATE_UA, createUA);
        context.getContextInstance().setVariable(UPDATE_UA, updateUA);
        context.getContextInstance().setVariable(UA_PACKAGE_ASSET_ID, uaPackageAssetId);
        context.getContextInstance().setVariable(CHILD_TITLE_LIST, titleList);
        
        // uaTitleId is written only when returned, so otherwise a value set earlier in the process
        // is kept.
        if (uaTitleId != null) {
        	context.getContextInstance().setVariable(UA_TITLE_ID, uaTitleId);
        }
	}

}
