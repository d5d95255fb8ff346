/*
 * Notifies waiting workflow nodes, identified by parent token ids, when a work order stops, fails
 * or is cancelled. isMonitoredTarget reads the process's _parent_tokens variable into the
 * parentTokenIds field, so the handle methods rely on it having run first and returned true.
 * handleCompleted sends SUCCESS to each token. handleFailed, also used for cancel, adds tokens
 * cached in the title's ParentTokens property, sends FAILURE to each, and then blanks that
 * property.
 */
package com.ericsson.cms.workorder.status.listener;

import com.ericsson.cms.prepack.common.listener.WorkorderListenerBase;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WorkorderSyncListener extends WorkorderListenerBase {


	public WorkorderSyncListener() throws IOException {
		super();
	}

	@Override
	protected WFSEventHandlerBase getEventHandler(
			WorkflowProcessEvent event) {
		return new WorkorderSyncNotifier(event);
	}
	
	private static class WorkorderSyncNotifier extends WFSEventHandlerBase
	{
        protected static final String BLANK                     = "";
        protected static final String GET_TITLE_PROPERTY_UID    = "01CM25";
        protected static final String SET_TITLE_PROPERTY_UID    = "01CM26";
        protected static final String NOTIFY_WAITING_UID        = "MA0168";
        protected static final String COMPLETE_STATE            = "completeState";
        protected static final String SUCCESS_COMPLETE_STATE    = "SUCCESS";
        protected static final String FAILURE_COMPLETE_STATE    = "FAILURE";
        protected static final String PROP_NAME                 = "propertyName";
        protected static final String PROP_VALUE                = "propertyValue";
        protected static final String PARENT_TOKEN_IDS          = "ParentTokens";
        protected static final String VARIABLE_PARENT_TOKEN_IDS = "_parent_tokens";
        
		/**
		 * Null until isMonitoredTarget reads it. The handle methods call split on it, which throws
		 * NullPointerException if they run without that check.
		 */
		protected String              parentTokenIds;
	
		public WorkorderSyncNotifier(WorkflowProcessEvent event) {
			super(event);
		}

		@Override
		public boolean isMonitoredTarget() {
            WorkflowProcessEventType type = wfEvent.getType();
            // STOPPED, FAILED and CANCELLED events are all accepted, but only when the process
            // carries a non-empty _parent_tokens variable.
            if (type == WorkflowProcessEventType.STOPPED 
            		|| type == WorkflowProcessEventType.FAILED 
            		|| type == WorkflowProcessEventType.CANCELLED
            		) {

            	WorkflowProcess process = wfEvent.getProcess();
            	parentTokenIds = (String)process.getContextInstance().getVariable(VARIABLE_PARENT_TOKEN_IDS);
            	return parentTokenIds != null && !parentTokenIds.isEmpty();
        	}
            
            return false;
		}

		@Override
		public void handleCompleted() 
		{
			// "t1, t2,t3" yields three tokens, notified in order. A failing notification throws
			// and leaves the remaining tokens un-notified.
			String tokenIdsArr[] = parentTokenIds.split(",\\s*");
	    	
	    	for(String tokenId : tokenIdsArr) 
	    	{
	    		notifyWaitingNode(tokenId, this.SUCCESS_COMPLETE_STATE);
	    	}
		}		
		
		@Override
		public void handleFailed() 
		{	
			String titleId = (String)wfEvent.getProcess().getContextInstance().getVariable("titleId");
			
			// May return "" or null when the title has no cached tokens; the merge below handles
			// both.
			String cachedParentTokenIds = getParentTokenIdsFromTitleProperties(titleId, PARENT_TOKEN_IDS);
			
			// Joins the tokens from the process variable with those cached in the title property.
			// If the cache is "" or null, only the process variable tokens are used.
			String mergedTokenIds = (cachedParentTokenIds == null || cachedParentTokenIds.isEmpty())
					? parentTokenIds : parentTokenIds + "," + cachedParentTokenIds;
			
	    	LOGGER.debug("Parent token ids: ["+mergedTokenIds+"]");
			
			// Duplicates are not removed, so a token present in both sources is notified twice.
			String tokenIdsArr[] = mergedTokenIds.split(",\\s*");
	    	
	    	for(String tokenId : tokenIdsArr) 
	    	{
	    		// If a notification throws, later tokens are skipped and the ParentTokens property
	    		// is left in place.
	    		notifyWaitingNode(tokenId, this.FAILURE_COMPLETE_STATE);
	    	}
	    	
	    	// Reached only after every notification succeeds, so the cached tokens are cleared
	    	// only once all were delivered.
	    	removeTitleProperty(titleId, PARENT_TOKEN_IDS);
		}

		@Override
		public void handleCancel() {
			handleFailed();
		}

		/**
		 * Sends the notify-waiting message keyed by the token id, adding completeState only when
		 * it is non-empty. A nack response raises a RuntimeException that the catch below wraps
		 * again with the token id, so callers always see one RuntimeException naming the token.
		 */
		protected void notifyWaitingNode(String tokenId, String completeState) 
	    {
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("messageKey", tokenId);
	        WorkflowMessage response = null;
	        if(completeState != null && !completeState.isEmpty())
	        {
	        	params.put(this.COMPLETE_STATE, completeState);
	        }
	        
	        try 
	        {
	            response = sendMsg(NOTIFY_WAITING_UID, params, true);
	            
	            if(response != null && WorkflowMessage.MessageType.nack == response.getType()) 
	            {
	                throw new RuntimeException("Unexpteced error occurred, error: " + response.getParameterValue("error-message"));
	            }
	            
	        } 
	        catch (Exception e) 
	        {
	            throw new RuntimeException("Failed to notification the waiting node! Parent token id: " + tokenId, e);
	        }
	    }
	    
	    /**
	     * Returns the title property's value, or "" when no response arrives. A nack or send
	     * failure becomes a RuntimeException naming the title and property.
	     */
	    protected String getParentTokenIdsFromTitleProperties(String titleId, String propName) 
	    {
	    	String tokenIds = "";
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("titleId", titleId);
	        params.put(PROP_NAME, propName);
	        
	        WorkflowMessage response = null;
	        
	        try 
	        {
	            response = sendMsg(GET_TITLE_PROPERTY_UID, params, false);
	            
	            if(response != null && WorkflowMessage.MessageType.nack == response.getType()) 
	            {
	                throw new RuntimeException("Unexpteced error occurred, error: " + response.getParameterValue("error-message"));
	            }
	        } 
	        catch (Exception e) 
	        {
	            throw new RuntimeException("Failed to get prarent token ids from title property! Title id : " + titleId + ", Property name: " + propName, e);
	        }
	        
	        if(response != null) 
	        {
	        	tokenIds = (String)response.getParameterValue(PROP_VALUE);
	        }
	        return tokenIds;
	    }
	    
	    /**
	     * Removes the property by writing an empty value. A nack or send failure becomes a
	     * RuntimeException, as in the lookup above.
	     */
	    protected void removeTitleProperty(String titleId, String propName)
	    {
	        Map<String, String> params = new HashMap<String, String>();
	        params.put("titleId", titleId);
	        params.put(PROP_NAME, propName);
	        params.put(PROP_VALUE, BLANK);
	        
	        WorkflowMessage response = null;
	
	        try 
	        {
	            response = sendMsg(SET_TITLE_PROPERTY_UID, params, false);
	            
	            if(response != null && WorkflowMessage.MessageType.nack == response.getType()) 
	            {
	                throw new RuntimeException("Unexpteced error occurred, error: " + response.getParameterValue("error-message"));
	            }
	        } 
	        catch (Exception e) 
	        {
	            throw new RuntimeException("Failed to remove title property! Title id : " + titleId + ", Property name: " + propName, e);
	        }
	    }
	}
}
