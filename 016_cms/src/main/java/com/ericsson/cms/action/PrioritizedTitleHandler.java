/*
 * Asks a remote adaptor to pick a preferred buy option and title for a package, and stores the
 * choice in process variables. It runs only when the priorityBuyoptionList variable is set;
 * otherwise it returns without touching any variable. The buy option string and the
 * childTitlePackageAssetIds list are sent through a router chosen by the message UID. A nack reply
 * raises an exception, and any other reply supplies preferredBuyOption and preferredTitle.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.PrioritizedTitleWFSMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Handler of prioritization logic.
 * 
 */
public class PrioritizedTitleHandler implements ActionHandler {
    private static final long serialVersionUID = 7977288301291834596L;
 
	/**
	 * These public names serve at once as process variable names, request keys and reply parameter
	 * names.
	 */
	public static final String CHILD_TITLE_PACKAGE_ASSET_IDS = "childTitlePackageAssetIds";
	public static final String PRIORITY_BUYOPTION_LIST = "priorityBuyoptionList";
	public static final String PREFERRED_BUY_OPTION = "preferredBuyOption";
	public static final String PREFERRED_TITLE = "preferredTitle";
	
	@SuppressWarnings("unchecked")
	@Override
	public void execute(ExecutionContext context) throws Exception {
	    
	    String buyOptionStr = (String)context.getVariable(PRIORITY_BUYOPTION_LIST);
	    if(buyOptionStr != null){
	        List<String> childTitlePackageAssetIds = (List<String>)context.getVariable(CHILD_TITLE_PACKAGE_ASSET_IDS);

	        GenericActionRequestMessage request = new PrioritizedTitleWFSMessage(context);
	        request.putValue(PRIORITY_BUYOPTION_LIST, buyOptionStr);
	        request.putValue(CHILD_TITLE_PACKAGE_ASSET_IDS, childTitlePackageAssetIds);
	        
	        IRouter router = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
	        WorkflowMessage responseMsg = router.send(request);
	        if(WorkflowMessage.MessageType.nack == responseMsg.getType()) {
	            throw new RuntimeException("Fail to prioritize title, error: " + responseMsg.getParameterValue("error-message"));
	        }
	        // A reply lacking either parameter sets that variable to null, replacing any earlier
	        // value.
	        String preferredBuyOption = (String) responseMsg.getParameterValue(PREFERRED_BUY_OPTION);
	        String preferredTitle = (String) responseMsg.getParameterValue(PREFERRED_TITLE);
	        context.setVariable(PREFERRED_BUY_OPTION, preferredBuyOption);
	        context.setVariable(PREFERRED_TITLE, preferredTitle);
	    }
        
	}

}
