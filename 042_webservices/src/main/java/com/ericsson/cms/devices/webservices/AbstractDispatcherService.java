/*
 * Dispatches SOAP requests carrying workflow messages to handler classes chosen by message UID.
 * init must run before process: it sets up the request parser and the marshaller, and loads the
 * UID-to-class-name map from the file and node names each subclass supplies. process parses the
 * envelope, creates the mapped handler by reflection on each call and marshals its reply into the
 * response body. A handling failure becomes a nack message, and a failure to write the reply
 * becomes a SOAP fault.
 */
package com.ericsson.cms.devices.webservices;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageHandler;
import com.ericsson.cms.devices.webservices.utils.RequestHandler;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.registry.InvalidRequestException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;

public abstract class AbstractDispatcherService implements ServiceLifecycle {

	private Logger logger = Logger.getLogger(AbstractDispatcherService.class);
	
	protected RequestHandler requestHandler;
	protected Marshaller marshaller;
	/**
	 * Maps a message UID to the fully qualified name of a MessageHandler class; init fills it from
	 * the subclass's mapping file.
	 */
	protected Map<String, String> messageHandlerMapping;
	protected Map<String, Map<String, String>> handlerParmsMapping;
	
	private static final String UNKNOWN_UID = "Unknown UID";

	public void destroy() {
		logger.info("Destroyed");
	}

	public void process(SOAPEnvelope request, SOAPEnvelope response) {
		WorkflowMessage message = null;
		WorkflowMessage result = null;
		String messageUID = null;
		MessageHandler messageHandler = null;
		try {
			logger.debug("Received soap request: " + request);

			message = requestHandler.parseRequestForWorkflowMessage(request);
			messageUID = message.getMessageUID().getUID();
			logger.debug("Received valid Workflow Message with UID: " + messageUID);
			
			// An unmapped UID is rejected here, but the exception is caught below and turned into
			// a nack, so the caller still gets a workflow reply.
			if (!messageHandlerMapping.containsKey(messageUID)) {
				throw new InvalidRequestException("Invalid messageUID: " + messageUID);
			}
			// A new handler is created by reflection for every request, so each mapped class needs
			// a public no-argument constructor, and nothing on the instance survives between
			// requests.
			messageHandler = (MessageHandler) Class.forName(messageHandlerMapping.get(messageUID)).newInstance();

			result = messageHandler.handleMessage(message);
			logger.debug("Sending response UID: " + result.getMessageUID());
		} catch (Exception oe) {
			logger.error("Failed to handle the Workflow Message.", oe);
			// message is still null if parsing failed, and in that case the nack carries the
			// placeholder UID and no key.
			result = generateNackMessage(message, oe);
		}
		
		// marshal runs before addDocument, so when marshalling fails no document reaches the body
		// and only the fault is added.
		try {
			SOAPBody body = response.getBody();
			body.addDocument(marshaller.marshal(result));
		} catch (SOAPException ex) {
			logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
			addSOAPFault(response, ex);
		} catch (MarshalException ex) {
			logger.error("Failed to marshal the Workflow Message response.", ex);
			addSOAPFault(response, ex);
		} catch (Exception ex) {
			logger.error("Unexpected error when writing the Workflow Message response.", ex);
			addSOAPFault(response, ex);
		}
	}

	protected abstract String getHandlerMappingFileName();
	
	protected abstract String getHandlerNodeName();
	
	public void init(Object arg0) throws ServiceException {
		logger.info("Initializing the service ...with arg0 : "+arg0);
		try {
			requestHandler = RequestHandler.getInstance();
			marshaller = Marshaller.newMarshaller();
			messageHandlerMapping = HandlerUtil.loadHandlers(getHandlerMappingFileName(), getHandlerNodeName());
		} catch(Exception e) {
			String msg = "Failed to initialize the AbstractDispatcherService.";
			logger.error(msg, e);
			throw new ServiceException(msg, e);
		}
		logger.info("Successfully initialized the service.");
	}

	protected void addSOAPFault(SOAPEnvelope envelope, Throwable e) {
		try {
			// The fault string is the exception's message. A SOAPException while building the
			// fault is only logged, so nothing more is reported to the caller.
			envelope.getBody().addFault();
			envelope.getBody().getFault().setFaultString( e.getMessage() );
		} catch(SOAPException se) {
			logger.error( se.getMessage(), se );
		}
	}

	protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) {
		// Echoes the request's UID and key when the request was parsed; otherwise it uses the
		// fixed unknown-UID placeholder and a null key.
		IMessageUID uid =  message != null ? message.getMessageUID() : new MessageUIDImpl ( UNKNOWN_UID ); 
		IMessageKey key = message != null ? message.getKey() : null;
		WorkflowMessage response = new WorkflowMessage ( uid, key, WorkflowMessage.MessageType.nack );
		response.putValue("error-message", ex.getMessage());
		response.setSource( new HTTPDevice ( HandlerUtil.getSourceString() ));
		// The full stack trace is turned into text and sent as error-stack alongside the
		// error-message entry.
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		response.putValue("error-stack", writer.toString());
		return response;
	}
	
	/**
	 * Lets subclasses send this class's log output to their own logger; they call it from their
	 * constructors.
	 */
	protected void setLogger(Logger logger) {
		this.logger = logger;
	}
}
