/*
 * Runs the content processing rules for one title as a TARGETED event and answers with the
 * templates they selected. performOperation reads TitleID, loads that title for update from the
 * title manager service and passes it, with a package named PROCESSING, to runRuler on the event
 * handler service. The ack carries the template names and whether a content processing template
 * ran. Any exception inside the try, including a missing or non-numeric TitleID, becomes a nack
 * holding the exception message.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used to run the local content processing rules.
 *
 */
public class RunLocalContentProcessingMessageHandler extends AbstractMessageHandler{

    private static final String EVENT_HANDLER_URI = "cms/EventHandler/local";
	private static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
    private static final String CONTENT_PROCESSING_SCHEDULED = "contentProcessingScheduled";
    private static final String TEMPLATES = "Templates";
    private static final String TITLE_ID = "TitleID";
    
    private static final Logger logger = 
        Logger.getLogger(RunLocalContentProcessingMessageHandler.class);
    
    public RunLocalContentProcessingMessageHandler() {
        super();
        setLogger(logger); 
    }
    
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
    	
        // Read before the try but parsed inside it, so a value such as "abc" produces a nack
        // rather than an exception.
        String titleID = request.getValue(TITLE_ID);
        IRuleExecutionHandler ruleExecutionHandler = null;
        try{
        	
	        ruleExecutionHandler = HandlerUtil.getService(EVENT_HANDLER_URI, IRuleExecutionHandler.class);
	        
	        TrePackage trePackage = new TrePackage();
	        trePackage.setName("PROCESSING");
	        
	        ITitleManager titleService = HandlerUtil.getService(
	                TITLE_MANAGER_URI, ITitleManager.class);

	        logger.debug("Obtained titleService=" + titleService);
	        
	        Title title = titleService.getForUpdate(new Long(titleID));
	        
	        logger.debug("titleId=" + title.getId());
	        
	        // The event is always TARGETED here, whatever the request contains.
	        RuleResults ruleResults = ruleExecutionHandler.runRuler(title,TreEvent.TARGETED,trePackage);
	        
	        List<String>templateNames = ruleResults.getTemplateNames();
	        
	        boolean contentProcessingScheduled = ruleResults.ranContentProcessingTemplate();
	        
	        response = prepareAckMessage(request,templateNames, contentProcessingScheduled);  
	    }
	    catch(Exception ex)
	    {
	        logger.error("Unable to Run Local Content Processing Rule", ex);
	        response = prepareNackMessage(request, ex.getMessage());
	    } 
	    
	    return response; 
    }
    
    private WorkflowMessage prepareAckMessage(
            WorkflowMessage requestMessage,
            List<String>templateNames,
            boolean contentProcessingScheduled) throws AdaptorException
	{
		// Copies only the UID and key from the request; the payload starts with just the two
		// values added below.
		WorkflowMessage response = new WorkflowMessage(
				requestMessage.getMessageUID());
		response.setType(WorkflowMessage.MessageType.ack);
		response.setKey(requestMessage.getKey());
		String commaSeparatedListOfTemplateNames = "";
		// List.toString() yields "[a, b]", and cutting the first and last character leaves "a, b".
		// A null or empty list keeps the value as an empty string.
		if(templateNames != null && templateNames.size() > 0){
			commaSeparatedListOfTemplateNames = templateNames.toString().substring(1,templateNames.toString().length() -1);
		}
		response.putValue(TEMPLATES, commaSeparatedListOfTemplateNames);
		// The flag is sent as the text "true" or "false".
		response.putValue(CONTENT_PROCESSING_SCHEDULED,
				(new Boolean(contentProcessingScheduled)).toString());
		return response;
	}
    
	
	/**
	 * Copies UID and key from the request so the nack answers the same message, with the error
	 * text in the payload.
	 */
	private WorkflowMessage prepareNackMessage(WorkflowMessage requestMessage,
			String errorMessage) throws AdaptorException {
		WorkflowMessage response = new WorkflowMessage(
				requestMessage.getMessageUID());
		response.setType(WorkflowMessage.MessageType.nack);
		response.setKey(requestMessage.getKey());
		response.getPayload().putValue("error-message", errorMessage);
		return response;
	}
}
