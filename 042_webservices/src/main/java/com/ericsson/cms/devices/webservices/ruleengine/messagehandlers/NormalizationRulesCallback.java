/*
 * Reports the progress of a normalization rule run back to the destination of the request that
 * started it. The rule service calls onMessage with a correlation id, a success flag, a status
 * text and a percentage. onMessage picks one of three builders and sends the result over SOAP to
 * the response destination of the request held since construction. Send failures of type
 * SOAPException are logged, not rethrown, so the caller of the callback does not see them.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.rules.service.category.EventHandlerCallback;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

/**
 * 
 * This class encapsulates a callback that is invoked after an attempt is made 
 * to execute a normalization rule. 
 *
 */
public class NormalizationRulesCallback implements EventHandlerCallback {

    private Logger logger = Logger.getLogger(NormalizationRulesCallback.class);
    
    private static final String TASK_UPDATE = "task-update";
    private static final String TASK_COMPLETE = "task-complete";

    private static final String CORRELATION_ID_PARAMETER = "correlationId";
    private static final String STATUS_MESSAGE = "statusMessage";
    private static final String RESPONSE_UID = "re0103";

    /**
     * The request that started the run; onMessage uses it only for the response destination, and
     * when it is null every call logs an error and sends nothing.
     */
    private WorkflowMessage workflowRequestMessage;
    
    public NormalizationRulesCallback(WorkflowMessage workflowMessage) {
        this.workflowRequestMessage = workflowMessage;
    }
    
    public void onMessage(String correlationId,
            boolean success,
            String message, 
            int percent) {

        try
        {
            if (workflowRequestMessage == null) {
                throw new SOAPException(
                        "Invalid normalizaiton rule SOAP request");
            }

            // Every branch below assigns this, so it is never null by the time it is sent.
            WorkflowMessage wfsResponseMessage = null;

            // Example: success with percent 100 sends task-complete, success with 40 sends
            // task-update carrying percent "40", and any failure sends a nack whatever the
            // percent.
            if (success) {
                if (percent == 100) {
                    wfsResponseMessage = prepareTaskCompleteMessage(
                            correlationId, 
                            message);
                }
                else {
                    wfsResponseMessage = prepareTaskUpdateMessage(
                            percent, 
                            correlationId, 
                            message);
                }        
            }
            else {
                wfsResponseMessage = prepareNackMessage(correlationId, message);
            }
            
            logger.debug("Making SOAP call to " + 
                    workflowRequestMessage.getResponseDestination());
            
            SOAPMessage soapResponse = HandlerUtil.sendMessage(wfsResponseMessage, 
                        HandlerUtil.getResponseDestination(workflowRequestMessage));

            SOAPBody soapBody = soapResponse.getSOAPBody();
            
            // Logs the body's first child, or the whole response when there is no body.
            logger.debug("Response receieved:" + (soapBody == null ? soapResponse : soapBody.getFirstChild()));
        }
        catch (SOAPException e)
        {
            // Only SOAPException is caught here; a runtime exception from building or sending the
            // message leaves onMessage.
            logger.error("Error sending message - " + e.getMessage(), e);
        }
    }

    /**
     * All three builders use the fixed RESPONSE_UID and carry the correlation id. The complete
     * message differs from the update only in its command, which here has no parameters.
     */
    private WorkflowMessage prepareTaskCompleteMessage(String id, 
            String status) {

        WorkflowMessage response = 
            new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));

        response.setType(WorkflowMessage.MessageType.notification);

        response.putValue(CORRELATION_ID_PARAMETER, id);
        response.putValue(STATUS_MESSAGE, status);
        
        WPCLCommand command = new WPCLCommand(TASK_COMPLETE);
        response.setCommand(command);

        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        
        return response;
    }

    private WorkflowMessage prepareTaskUpdateMessage(int percent, 
            String id,
            String status) {
        WorkflowMessage response = 
            new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));

        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        response.setType(WorkflowMessage.MessageType.notification);

        response.putValue(CORRELATION_ID_PARAMETER, id);
        response.putValue(STATUS_MESSAGE, status);
        
        Map<String, String> paramMap = new HashMap<String,String>();
        // The percentage travels as a string command parameter, so 40 becomes "40".
        paramMap.put("percent", new Integer(percent).toString());

        WPCLCommand command = new WPCLCommand(TASK_UPDATE, paramMap);
        response.setCommand(command);

        return response;
    }

    /**
     * A failure still carries the task-complete command, but it is typed nack and puts the error
     * text in the payload instead of a status message.
     */
    private WorkflowMessage prepareNackMessage(String correlationID,
            String errorMessage)
    {
        WorkflowMessage response = 
            new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));

        response.setType(WorkflowMessage.MessageType.nack);

        response.putValue(CORRELATION_ID_PARAMETER, correlationID);
        
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        response.getPayload().putValue("error-message", errorMessage);
        
        WPCLCommand command = new WPCLCommand(TASK_COMPLETE);
        response.setCommand(command);

        return response;
    }

}
