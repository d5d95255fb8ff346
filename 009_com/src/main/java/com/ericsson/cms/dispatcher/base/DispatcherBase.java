/*
 * Gives dispatchers a common request/response cycle: send parses the incoming XML payload into a
 * WorkflowMessage, hands it to the subclass's performOperation, and marshals the reply into an XML
 * HTTPMessage. A RuntimeException from performOperation is turned into a nack rather than passed
 * on. Unparsable input or an unserializable response ends in DispatcherException. Subclasses
 * implement performOperation and can reuse generateNackMessage.
 */
package com.ericsson.cms.dispatcher.base;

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

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class DispatcherBase extends AbstractDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DispatcherBase.class));

	public DispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Declares no checked exceptions, so the RuntimeException catch in send covers everything it
	 * can throw.
	 */
	protected abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);
	
	@Override
	public IMessage send(IMessage msg) throws DispatcherException {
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
		WorkflowMessage workflowMessage;
		try {
			// A parse failure is thrown as DispatcherException instead of being nacked, because no
			// request exists yet to build a nack from.
			Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
			logger.debug("msg.getPayload().getContent()=" + msg.getPayload().getContent());
			workflowMessage = Unmarshaller.unmarshal(doc);
		} catch (Exception e) {
			String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
		return workflowMessage;
	}

	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		// The error text is XML-escaped before it is stored, so an error such as a<b is stored as
		// a&lt;b.
		response.putValue("error-message", StringEscapeUtils.escapeXml(errorMessage));
		return response;
	}
	
	protected IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
		try {
			// The reply travels as the string form of the marshalled document inside an HTTP
			// payload.
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			return new HTTPMessage(httpPayload);
		} catch (Exception e) {
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}
}
