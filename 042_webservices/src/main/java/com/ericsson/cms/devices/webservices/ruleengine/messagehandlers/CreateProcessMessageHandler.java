package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used to send the incoming message off to WFS and then send the response back.
 */
public class CreateProcessMessageHandler extends AbstractMessageHandler {

    Logger logger = Logger.getLogger(CreateProcessMessageHandler.class);

	/**
	 * Forwards the request to its response destination and returns the caller's response
	 * unchanged; any failure is logged and rethrown as AdaptorException.
	 */
	@Override
	protected WorkflowMessage performOperation(
	        WorkflowMessage request, WorkflowMessage response) throws Exception {
	    try
	    {
	    	logger.debug("Handling message:[" + request.getMessageUID().getUID() + "]" + request.getMessageUID().getName());
	    	logger.debug("Making SOAP call to " + request.getResponseDestination());
	    	// Stamps this service as the source before sending, so the receiver sees where the
	    	// message came from.
	    	request.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
            SOAPMessage soapResponse = HandlerUtil.sendMessage(request, 
                    HandlerUtil.getResponseDestination(request));
            SOAPBody soapBody = soapResponse.getSOAPBody();
        	// Logs the whole response when the body is missing, otherwise
        	// the first child of the body.
        	logger.debug("Response receieved:" + (soapBody == null ? soapResponse : soapBody.getFirstChild()));
	        return response;
	        
	    }
	    catch(Exception ex)
	    {
	        logger.error("Cannot deliver message : " + ex.getMessage(), ex);
	        throw new AdaptorException(ex);
	    }
    }

}
