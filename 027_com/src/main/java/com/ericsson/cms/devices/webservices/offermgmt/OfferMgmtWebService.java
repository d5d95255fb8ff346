/*
 * Receives SOAP requests for offer management, turns each into a workflow message, and routes it
 * by message UID to a handler class named in a mapping loaded at startup. It then writes the
 * handler's reply into the SOAP response body. The container calls init first; init fills the
 * shared UID-to-class-name map and creates the request parser and the marshaller that process then
 * uses. In process, any failure up to and including the handler becomes a nack workflow message
 * carrying the error text and stack trace. Only a failure to write the reply becomes a SOAP fault.
 */
package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.utils.MessageHandler;
import com.ericsson.cms.devices.webservices.utils.RequestHandler;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.registry.InvalidRequestException;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.apache.log4j.Logger;

public class OfferMgmtWebService implements ServiceLifecycle
{
	private static final String UNKNOWN_UID = "Unknown UID";
	private static final Logger logger = Logger.getLogger(OfferMgmtWebService.class);

	private RequestHandler requestHandler = null;
	private Marshaller marshaller = null;
	/**
	 * Static, so every instance shares it; each init replaces the whole map, so the map from the
	 * latest successful init is the one in use.
	 */
	private static Map<String, String> offersHandlers = new HashMap<String, String>();

	@Override
	public void init(Object arg0) throws ServiceException
	{
		logger.debug("Initializing the OfferMgmtWebService ...with arg0 : " + arg0);
		try
		{
			this.requestHandler = RequestHandler.getInstance();
			this.marshaller = Marshaller.newMarshaller();
			// A missing mapping file, a duplicate UID or a parse error lands in the catch below
			// and stops initialisation with a ServiceException.
			offersHandlers = OffersUtility.LoadOffersHandlers();
		}
			catch (Exception e)
			{
				String msg = "Failed to initialize the OfferMgmtWebService.";
				logger.error(msg, e);

				e.printStackTrace();

				throw new ServiceException(msg, e);
			}

			logger.debug("Successfully initialized the OfferMgmtWebService.");
		}

		@Override
		public void destroy()
		{
			logger.debug("Successfully shutdown the OfferMgmtWebService.");
		}

		public void process(SOAPEnvelope request, SOAPEnvelope response)
		{	
		    WorkflowMessage message = null;
			WorkflowMessage result = null;
			String messageUID = null;
			MessageHandler messageHandler = null;
			

			try
			{
				logger.debug("Received soap request: " + request);

				message = this.requestHandler.parseRequestForWorkflowMessage(request);

				messageUID = message.getMessageUID().getUID();

				logger.debug("Received valid Workflow Message with UID: " + messageUID);
				
				// Only UIDs listed in the mapping file are served; any other UID falls to the
				// catch below and becomes a nack.
				if(!offersHandlers.containsKey(messageUID))
				{
					throw new InvalidRequestException("Invalid messageUID: "+messageUID);
				}
				
                // A new handler is created by reflection for every request, so handlers keep no
                // state between calls. The named class needs a public no-argument constructor and
                // must implement MessageHandler, or the cast fails, which also ends as a nack.
                messageHandler = (MessageHandler)Class.forName(offersHandlers.get(messageUID)).newInstance();
				
				result = messageHandler.handleMessage(message);

				logger.debug("Sending response UID: " + result.getMessageUID());
			}
			catch (Exception oe)
			{
				logger.error("Failed to handle the Workflow Message.", oe);

				// message is still null if parsing failed; the nack then carries the placeholder
				// UID and no key.
				result = generateNackMessage(message, oe);
			}

			try
			{
				SOAPBody body = response.getBody();
				// Reached on both paths, so result is either the handler's reply or the nack built
				// above.
				body.addDocument(this.marshaller.marshal(result));
			}
			catch (SOAPException ex)
			{
				logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
				// A SOAP fault is added only when the reply itself cannot be written; its fault
				// string is the exception's message.
				addSOAPFault(response, ex);
			}
			catch (MarshalException ex)
			{
				logger.error("Failed to marshal the Workflow Message response.", ex);

				addSOAPFault(response, ex);
			}
			catch (Exception ex)
			{
				logger.error("Unexpected error when writing the Workflow Message response.", ex);

				addSOAPFault(response, ex);
			}
		}

		private WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex)
		{
			IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
			IMessageKey key = message != null ? message.getKey() : null;

			WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);

			response.putValue("error-message", ex.getMessage());

			StringWriter writer = new StringWriter();
			ex.printStackTrace(new PrintWriter(writer));

			response.putValue("error-stack", writer.toString());

			return response;
		}

		private void addSOAPFault(SOAPEnvelope response, Throwable ex)
		{
			try
			{
				SOAPBody body = response.getBody();

				SOAPFault fault = body.addFault();
				fault.setFaultString(ex.getMessage());
			}
			catch (SOAPException se)
			{
				logger.error("Failed to write the SOAP Fault in the response.", se);
			}
		}
	}
