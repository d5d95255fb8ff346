/*
 * Connects a dispatcher that receives XML workflow messages to subclass logic. send parses the
 * incoming payload into a WorkflowMessage and passes it to the subclass's performOperation. It
 * then marshals the returned message back into an XML HTTP reply. A RuntimeException from the
 * subclass becomes a nack carrying the error text, while parse and serialization failures reach
 * the caller as DispatcherException.
 */
package com.ericsson.cms.profile.dispatcher;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class AbstractProfileMessageDispatcher extends AbstractDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractProfileMessageDispatcher.class));
	
	public AbstractProfileMessageDispatcher(){
		super();
	}
	
	public AbstractProfileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf,destination);
	}
	
	@Override
	public IMessage send(IMessage msg) throws DispatcherException {
		// Parsing happens outside the try block, so a malformed payload raises DispatcherException
		// to the caller instead of producing a nack.
		WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
		WorkflowMessage response = null;
		
		// The caller's context class loader is saved here so the finally block can restore it even
		// when the operation fails. While performOperation runs, the thread uses the loader that
		// loaded this class.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		try{
			Thread.currentThread().setContextClassLoader(AbstractProfileMessageDispatcher.class.getClassLoader());
			response = performOperation(workflowMessage);
		}catch(RuntimeException e){
			String errorMessage = "Failed to perform operation, error: " + e.getMessage();
			response = generateNackMessage(workflowMessage, errorMessage);
			logger.error(errorMessage, e);
		}finally{
			Thread.currentThread().setContextClassLoader(cl);
		}
		
		return serializeResponse(response);
	}
	
	
	protected abstract WorkflowMessage performOperation(WorkflowMessage request);
	
	/**
	 * Marshals the message to a DOM document, renders it as a string and wraps it in an HTTP
	 * payload. Any failure in these steps is rethrown as DispatcherException with the cause
	 * attached.
	 */
	private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
		try{
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);
	        
	        HTTPPayload httpPayload = new HTTPPayload(responseValue);
	        HTTPMessage responseMsg = new HTTPMessage(httpPayload);
	        return responseMsg;
		}catch(Exception e){
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}
	
	/**
     * Interprets the IMessage into a Java representation of the WorkflowMessage
     * request message
     * 
     * @param msg
     *            The IMessage message from the dispatcher
     * @return the Unmarshalled request message
     */
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException {
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);
            
            return workflowMessage;
        } catch (Exception e) {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }
    
    /**
     * Returns the value only when it is a List. A missing or scalar value throws RuntimeException,
     * which send turns into a nack when this is called from performOperation.
     */
    protected List<String> getListParameter(WorkflowMessage request, String name) {
    	Object value = request.getParameterValue(name);
    	if (value instanceof List) {
    		return (List<String>) value;
    	} else {
    		throw new RuntimeException("Parameter " + name + " is required");
    	}
    }
    
	/**
	 * Builds a nack for the request and stores the text under the error-message key.
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}
}
