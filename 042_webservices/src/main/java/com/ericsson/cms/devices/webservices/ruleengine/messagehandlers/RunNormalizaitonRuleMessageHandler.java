/*
 * Starts a normalization rule set running asynchronously and acknowledges the request at once with
 * a correlation id. performOperation parses ruleSetId and an optional comma-separated titleIds
 * list and builds the correlation id from the request key. It hands all three to the event handler
 * job service, together with a NormalizationRulesCallback that later reports progress for that
 * request. Failures while starting the run become nacks.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used to start the asynchronous execution of a normalization 
 * rule set and acknowledge the request with its correlation id.
 */
public class RunNormalizaitonRuleMessageHandler extends AbstractMessageHandler {

    private static final String PREFIX_WFS = "wfs";
    private static final String RULE_SET_ID_PARAMETER = "ruleSetId";
    private static final String TITLE_IDS_PARAMETER = "titleIds";
    private static final String CORRELATION_ID_PARAMETER = "correlationId";

    /**
     * Looked up once when the handler is constructed, not on each request.
     */
    private IEventHandlerJob eventHandler =
        HandlerUtil.getService("cms/EventHandlerJob/local", IEventHandlerJob.class);
    
    private static final Logger logger = Logger.getLogger(RunNormalizaitonRuleMessageHandler.class);
    
    public RunNormalizaitonRuleMessageHandler() {
        super();
        setLogger(logger);
    }
    
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception 
    {
        String ruleSetId = request.getValue(RULE_SET_ID_PARAMETER);
        String titleIdsStr = request.getValue(TITLE_IDS_PARAMETER);
        List<Long> titleIds = null;
        
        // Parsing happens before the try, so an entry such as "x" in "12,x", or " 13" in "12, 13",
        // throws NumberFormatException out of performOperation instead of producing a nack. A null
        // or empty value leaves titleIds null.
        if(titleIdsStr != null && !titleIdsStr.isEmpty()) {
            titleIds = new ArrayList<Long>();   
            String[] parts = titleIdsStr.split(",");
            for (String titleIdText : parts) {
                titleIds.add(Long.parseLong(titleIdText));
            }
            // Example: the text "," splits into no parts, so the empty list is turned back into
            // null.
            if (titleIds.isEmpty()) {
                titleIds = null;
            }
        }
        
        try
        {
            // Example: a request key whose toString() gives 42 yields the correlation id "wfs42".
            String correlationId = new StringBuilder(PREFIX_WFS).append(request.getKey().toString()).toString();
            
            // Integer.valueOf throws on a missing or non-numeric ruleSetId, and because that
            // happens inside the try it ends as a nack.
            eventHandler.runRulesAsync(
                    Arrays.asList(Integer.valueOf(ruleSetId)), 
                    titleIds, correlationId, new NormalizationRulesCallback(request));
            
            logger.debug("Sent rule sets for async execution.");
            
            response = 
                prepareAckMessage(request, correlationId);
        }
        catch(Exception ex)
        {
            logger.error("Error sending message to queue", ex);
            response = 
                prepareNackMessage(request, ex.getMessage());
        }
            
        return response;
    }

    private WorkflowMessage prepareNackMessage(
            WorkflowMessage requestMessage,
            String errorMessage) throws AdaptorException 
    {
        WorkflowMessage response = new WorkflowMessage(
                requestMessage.getMessageUID());

        response.setType(WorkflowMessage.MessageType.nack);
        response.setKey(requestMessage.getKey());
        response.getPayload().putValue("error-message", errorMessage);
        
        return response;
    }

    private WorkflowMessage prepareAckMessage(
            WorkflowMessage requestMessage,
            String id) throws AdaptorException 
    {
        WorkflowMessage response = new WorkflowMessage(
                requestMessage.getMessageUID());

        response.setType(WorkflowMessage.MessageType.ack);
        response.setKey(requestMessage.getKey());
        response.putValue(CORRELATION_ID_PARAMETER, id);
        
        return response;
    }
    
}
