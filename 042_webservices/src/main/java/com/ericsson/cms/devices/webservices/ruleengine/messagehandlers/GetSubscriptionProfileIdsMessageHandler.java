/*
 * Answers a workflow request with the subscription profile ids for one title. performOperation
 * reads titleId, has getTitle load and check the title through the title manager service, then
 * asks the subscription profile provider service for the profiles matching that title and the
 * event a subclass set through setEvent. Any exception along the way becomes a nack carrying the
 * exception message instead of propagating, so the event must be set before the first request.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

abstract public class GetSubscriptionProfileIdsMessageHandler extends AbstractMessageHandler {

	private static final String SUBSCRIPTION_PROFILE_PROVIDER_URI = "cms/SubscriptionProfileProvider/local";

    private static String SUBSCRIPTION_PROFILE_IDS = "profileIds";

	private static final String TITLE_MANAGER_SERVICE = "cms/TitleManagerProxy/local";
    
    /**
     * Set once by each subclass constructor; it picks both the copy check in getTitle and the
     * event passed to the profile provider.
     */
    private TreEvent event;
	@Override
	protected WorkflowMessage performOperation(
	        WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
	    
	    try
	    {
	        validateRequired(requestMessage, 
	        		"titleId");
	        
	        Long titleId = HandlerUtil.getLongValue(requestMessage, "titleId");
	        
	        Title title = getTitle(titleId);
	        
	        ISubscriptionProfileProvider rulesSubscriptionProfileProvider = 
	        	HandlerUtil.getService(SUBSCRIPTION_PROFILE_PROVIDER_URI,
      	                    ISubscriptionProfileProvider.class);
	        
	        Collection<Long> profileIds = rulesSubscriptionProfileProvider.getSubscriptionProfiles(title, event);
	        
	        responseMessage = 
	                prepareAckMessage(requestMessage, profileIds);
	        
	    }
	    catch(Exception ex)
	    {
	        responseMessage = 
	                prepareNackMessage(requestMessage, ex.getMessage());
	    }

	    return responseMessage;
	}

	/**
	 * Checks run in order (exists, active, loadable, then copy status for the event) and the first
	 * failure throws a RuntimeException naming the title id, whose message performOperation puts
	 * into the nack.
	 */
	protected Title getTitle(long titleId) 
	{

		Title title = null;
		ITitleManager titleManager = 
			HandlerUtil.getService(TITLE_MANAGER_SERVICE, ITitleManager.class);
		
		try {
			titleManager.verifyTitleExists(titleId);
		} catch (RuntimeException e) {
			throw new RuntimeException("The title[" + titleId + "] does not exist.",e);
		}
		if (!titleManager.isActive(titleId)) {
			throw new RuntimeException("The title[" + titleId + "] is inactive.");
		}
		try {
			title = titleManager.get(titleId);
		} catch (Exception e) {
			// No cause is attached here, so only this text reaches the nack.
			throw new RuntimeException("The title[" + titleId + "] could not be loaded from the db.");
		}
		
		// Example: with INGESTED a title whose isCopy() is true is rejected, with TARGETED one
		// whose isCopy() is false is rejected, and any other event accepts both.
		if (event == TreEvent.INGESTED) {
			if (title.isCopy()) {
				throw new RuntimeException("The title[" + titleId + "] must be a master title.");
			}
		} else if (event == TreEvent.TARGETED) {
			if (!title.isCopy()) {
				throw new RuntimeException("The title[" + titleId + "] must be a site title.");
			}
		}

		return title;
	}

	/**
	 * Builds an ack from the request and stores the ids as strings, so ids 7 and 12 become "7" and
	 * "12". When the provider returns null or an empty collection, the profileIds key is left out
	 * rather than set to an empty list.
	 */
	private WorkflowMessage prepareAckMessage(
	        WorkflowMessage requestMessage,
	        Collection<Long> subscriptionProfileIds)
	                throws AdaptorException
	{
	    WorkflowMessage responseMessage = 
	        WorkflowMessageFactory.createAckMessage(requestMessage);
	    
	    List<String> profileIds = new ArrayList<String>();
	    
	    if(subscriptionProfileIds!=null && !subscriptionProfileIds.isEmpty())
	    {
	    	for(Long id : subscriptionProfileIds) {
	    		profileIds.add(id.toString());
	    	}
	        responseMessage.putValue(SUBSCRIPTION_PROFILE_IDS, profileIds);
	    }
	    
	    return responseMessage;	    
	}
	
    
    private WorkflowMessage prepareNackMessage(
            WorkflowMessage requestMessage,
            String errorMessage) throws AdaptorException
    {
    	// Falls back to a placeholder UID and a null key, so a nack can still be built when no
    	// request is given.
    	IMessageUID uid = requestMessage != null ?requestMessage.getMessageUID() : new MessageUIDImpl("Unknown UID");
    	IMessageKey key = requestMessage != null ? requestMessage.getKey() : null;
        WorkflowMessage responseMessage = 
            new WorkflowMessage(uid,
            		            key,
            		            WorkflowMessage.MessageType.nack);
        responseMessage.putValue("error-message", errorMessage);
        return responseMessage;
    }

	protected void setEvent(TreEvent event) {
		this.event = event;
	}
}
