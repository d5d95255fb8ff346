/*
 * Base for workflow dispatchers that answer profile configuration requests. send parses the
 * incoming message payload as XML into a WorkflowMessage, hands it to the subclass's
 * performOperation, and marshals the returned WorkflowMessage back to XML inside an HTTPMessage. A
 * RuntimeException thrown by the subclass becomes a NACK carrying the error text. Failures while
 * parsing or serializing surface as DispatcherException instead. The configuration category is
 * read once from the dispatcher parameters and shared with subclasses through getConfFileCategory.
 */
package com.ericsson.cms.profie.refactor.dispatcher;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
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
	
	/**
	 * Dispatcher configuration parameter whose value names the ConfigureFileCategory constant;
	 * valueOf rejects any other value with an exception.
	 */
	public static final String PROFILE_CATEGORY = "profileCategory";
	/**
	 * Request parameters are numbered from 1 with these prefixes, e.g. path1, path2 in the request
	 * and value1, value2 in the response.
	 */
	public static final String PATH_PREFIX = "path";
	public static final String VALUE_PREFIX = "value";
	
	private ConfigureFileCategory category;

	/**
	 * Leaves category null, so getConfFileCategory returns null for instances built this way.
	 */
	public AbstractProfileMessageDispatcher() {
	
	}

	public AbstractProfileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
		// PROFILE_CATEGORY value must be the name of a ConfigureFileCategory constant
		category = ConfigureFileCategory.valueOf(conf.getParameterValue(PROFILE_CATEGORY));
	}
	
	public ConfigureFileCategory getConfFileCategory() {
		return category;
	}

	@Override
	public IMessage send(IMessage msg) throws DispatcherException {
		// Parsing happens outside the try block, so an unreadable request raises
		// DispatcherException instead of producing a NACK.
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
	
	/**
	 * Entry method of operation of sub-classes calls.
	 *  
	 * @param request -- the request of the configuration information to be retrieved
	 * @return NACK or ACK message 
	 */
	protected abstract WorkflowMessage performOperation(WorkflowMessage request);

	private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
		try {
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			HTTPMessage responseMsg = new HTTPMessage(httpPayload);
			return responseMsg;
		} catch (Exception e) {
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}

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
	 * A missing parameter yields null, which fails the instanceof test, so both absent and
	 * non-list values raise the RuntimeException that send converts to a NACK; the list elements
	 * are not checked to be strings.
	 */
	protected List<String> getListParameter(WorkflowMessage request, String name) {
		Object value = request.getParameterValue(name);
		if (value instanceof List<?>) {
			return (List<String>) value;
		}  
		throw new RuntimeException("Parameter " + name + " is required");
	}
	
	/**
	 * The NACK is built from the request and carries the text under the error-message key.
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}
}
