/*
 * Common frame for workflow dispatchers. send parses the XML payload of an incoming message into a
 * WorkflowMessage and hands it to the subclass's performOperation. It then marshals the returned
 * WorkflowMessage back to XML inside an HTTP message. A RuntimeException that escapes
 * performOperation is logged and replaced by a nack, so the caller still gets a reply. Parse and
 * serialization failures are not converted; they leave send as a DispatcherException.
 */
package com.ericsson.cms.dispatcher.base;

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

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class DispatcherBase extends AbstractDispatcher {
	private static final Logger logger = Logger.getLogger(DispatcherBase.class);

	public DispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	protected abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);

	@Override
	public IMessage send(IMessage msg) throws DispatcherException {

		// Parsing happens outside the try, so a malformed payload throws DispatcherException to
		// the caller and performOperation never runs.
		WorkflowMessage workflowMessage = extractWorkflowMessage(msg);

		WorkflowMessage response;
		try {
			response = performOperation(workflowMessage);
		} catch (RuntimeException e) {
			String errorMessage = "Failed to perform operation, error: " + e.getMessage();
			response = generateNackMessage(workflowMessage, errorMessage);
			logger.error(errorMessage, e);
		}

		return serializeResponse(response);
	}

	private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException {
		try {
			Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
			logger.debug("msg.getPayload().getContent()=" + msg.getPayload().getContent());
			WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);
			return workflowMessage;
		} catch (Exception e) {
			String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}

	}

	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		// generate Nack message as response.
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		// The text is XML-escaped before it is stored, so a message containing < or & carries &lt;
		// or &amp;; a null message, as e.getMessage() can return, stays null.
		response.putValue("error-message", StringEscapeUtils.escapeXml(errorMessage));
		return response;
	}

	/**
	 * Marshals the message to a DOM document, renders it as a string and wraps that string as the
	 * payload of a new HTTPMessage; a failure at any step becomes a DispatcherException.
	 */
	protected IMessage serializeResponse(WorkflowMessage response)
			throws DispatcherException {
		try {
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);

			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			HTTPMessage responseMsg = new HTTPMessage(httpPayload);
			return responseMsg;

		} catch (Exception e) {
			String errMsg = "Could not serialize the workflow message response to XML, error: "
					+ e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}
}
