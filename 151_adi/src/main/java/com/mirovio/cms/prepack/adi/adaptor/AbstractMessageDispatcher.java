package com.mirovio.cms.prepack.adi.adaptor;

import com.mirovio.cms.prepack.adi.client.PrePackAdiClient;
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
 * The Class AbstractMessageDispatcher.
 */
public abstract class AbstractMessageDispatcher extends AbstractDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMessageDispatcher.class));

	/**
	 * class constructor.
	 *
	 */
	public AbstractMessageDispatcher() {
	}

	/**
	 * class constructor.
	 *
	 * @param conf        the configuration.
	 * @param destination the destination.
	 */
	public AbstractMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/* (non-Javadoc)
	 *
	 * @see com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher#send(com.
	 * sysavio.workflow.message.IMessage) */
	@Override
	public IMessage send(IMessage msg) throws DispatcherException {
		// Parse failures are not turned into a nack; they surface as a DispatcherException because
		// there is no request to build a reply from.
		WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
		WorkflowMessage response;
		// Only RuntimeExceptions from the operation become a nack reply, so a failed ingest still
		// yields a well-formed response for the caller.
		try {
			response = performOperation(workflowMessage);
		} catch (RuntimeException e) {
			String errorMessage = "Failed to perform operation, error: " + e.getMessage();
			// The nack carries the error text under "error-message", the same key the ingest
			// dispatcher uses for its own failures.
			response = generateNackMessage(workflowMessage, errorMessage);
			logger.error(errorMessage, e);
		}
		// Both the normal reply and the nack go through the same XML serialization; a failure
		// there is the only path that throws after the operation ran.
		return serializeResponse(response);
	}

	/**
	 * Serialize response.
	 *
	 * @param response
	 *            the response
	 * @return the i message
	 * @throws DispatcherException
	 *             the dispatcher exception
	 */
	private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
		// Marshals the reply to an XML document, then to a string, and wraps that as the HTTP
		// payload of the returned message.
		try {
			Document responseDocument = Marshaller.newMarshaller().marshal(response);
			String responseValue = XMLDocumentUtility.convertToString(responseDocument);
			HTTPPayload httpPayload = new HTTPPayload(responseValue);
			return new HTTPMessage(httpPayload);
		} catch (Exception e) {
			String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}

	/**
	 * Extract workflow message.
	 *
	 * @param msg
	 *            the msg
	 * @return the workflow message
	 * @throws DispatcherException
	 *             the dispatcher exception
	 */
	private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException {
		try {
			// The incoming payload must be XML that unmarshals to a WorkflowMessage; any failure,
			// including a missing payload, becomes a DispatcherException.
			Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
			WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);
			return workflowMessage;
		} catch (Exception e) {
			String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
			throw new DispatcherException(errMsg, e);
		}
	}

	/**
	 * Generate nack message.
	 *
	 * @param request
	 *            the request
	 * @param errorMessage
	 *            the error message
	 * @return the workflow message
	 */
	private WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}

	/**
	 * Gets the connection url.
	 *
	 * @return the connection url
	 *
	 */
	private URL getConnectionUrl() {

		try {
			// A destination that is not an HTTPDevice leaves the URL empty, and new URL("")
			// throws, so such a destination always ends in IllegalStateException.
			String connectionUrl = "";
			if (getDestination() instanceof HTTPDevice) {
				connectionUrl = ((HTTPDevice) getDestination()).getUrl();
			}
			logger.debug(String.format("Connection URL for PrePack ADI: %s", connectionUrl));
			return new URL(connectionUrl);
		} catch (MalformedURLException e) {
			String message = "Error while getting preparing url from connections string: " + e.getMessage();
			// Thrown as unchecked so that, when called from performOperation, send catches it and
			// returns a nack instead of failing the dispatch.
			throw new IllegalStateException(message, e);
		}
	}

	/**
	 * Perform operation.
	 *
	 * @param request
	 *            the request
	 * @return the workflow message
	 */
	protected abstract WorkflowMessage performOperation(WorkflowMessage request);

	/**
	 * Get prepack adi client.
	 *
	 * @return a client for the destination's connection url
	 */
	protected PrePackAdiClient getPrePackAdiClient() {
		// A new client is built on every call, so it picks up the destination's current URL and
		// name each time.
		return new PrePackAdiClient(getConnectionUrl().toExternalForm(), getDestination().getName());
	}
}
