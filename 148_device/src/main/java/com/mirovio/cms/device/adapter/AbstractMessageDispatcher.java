package com.mirovio.cms.device.adapter;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Abstract base class for all message dispatchers.
 */
public abstract class AbstractMessageDispatcher extends AbstractDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMessageDispatcher.class));

	/**
	 * Constructor
	 */
	protected AbstractMessageDispatcher() {
	}

	protected AbstractMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Parses the request message xml, performs the operation considering the type of message, and then returns the response
	 *
	 * @see com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher#send(com.sysavio.workflow.message.IMessage)
	 */
	@Override
	public IMessage send(IMessage message) throws DispatcherException {
		// Parse failures are not caught below, so a malformed request throws DispatcherException
		// instead of producing a NACK.
		WorkflowMessage request = extractWorkflowMessage(message);
		WorkflowMessage response;

		// Any exception from the subclass, including runtime ones, becomes a NACK response, so the
		// caller always gets a reply unless parsing or serialization fails.
		try {
			response = performOperation(request);
		} catch (Exception e) {
			String errorMessage = "Failed to perform operation, error: " + e.getMessage();
			logger.error(errorMessage, e);
			// The NACK is built from the request, so the request must already be parsed; this is
			// why extraction happens outside the try.
			response = generateNackMessage(request, errorMessage);
		}

		// Both the ACK and the NACK take this path, so a marshalling failure surfaces as
		// DispatcherException even after the operation succeeded.
		return serializeResponse(response);
	}

	/**
	 * Derived classes must perform the operation.
	 * 
	 * @param request
	 *        a workflow message request
	 * @return The workflow message response
	 */
	protected abstract WorkflowMessage performOperation(WorkflowMessage request);

	/**
	 * Generates the NACK message to send back.
	 * 
	 * @param request
	 *        the request
	 * @param errorMessage
	 *        brief reason for the failure
	 * @return a workflow message in nack format
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		// The reason travels under the "error-message" key; the error text is the exception
		// message, which may be null and then reads as "null".
		response.putValue("error-message", errorMessage);
		return response;
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	protected String getResourceName() {
		return getDestination().getName();
	}

	/**
	 *
	 * {@inheritDoc}
	 *
	 * Get the connection string url
	 *
	 */
	@Override
	protected String getConnectString() throws MalformedURLException {
		// Parsing the URL rejects a malformed address with MalformedURLException before any
		// connection; the cast assumes the destination is an HTTPDevice and throws
		// ClassCastException otherwise.
		return new URL(((HTTPDevice) getDestination()).getUrl()).toString();
	}

	/**
	 * Helper method to serialize the workflow message into the response message
	 * @param response
	 *        the workflow message, most likely an ack or nack message.
	 * @return
	 *        the response message
	 */
	private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {

		try {
			// convert the workflow message into xml
			Document doc = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(doc);

			// now create the http message and return the xml
			HTTPPayload payload = new HTTPPayload(responseValue);
			return new HTTPMessage(payload);
		} catch (Exception ex) {
			String errMsg = "Could not serialize the workflow message response to XML, error: " + ex.getMessage();
			throw new DispatcherException(errMsg, ex);
		}
	}

	/**
	 * Extracts the workflow message from the request
	 * @param request
	 * @return
	 *        the workflow message
	 * @throws DispatcherException
	 */
	private WorkflowMessage extractWorkflowMessage(IMessage request) throws DispatcherException {

		try {

			// Any failure here, including a null payload, is wrapped as DispatcherException with
			// the cause kept.
			Document doc = XMLDocumentUtility.loadXml(request.getPayload().getContent());
			return Unmarshaller.unmarshal(doc);

		} catch (Exception ex) {
			String errMsg = "Failed to parse the workflow message, error: " + ex.getMessage();
			throw new DispatcherException(errMsg, ex);
		}

	}

}
