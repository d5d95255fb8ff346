package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * This class is base class for all message handlers.
 * 
 */
public abstract class AbstractMessageHandler implements MessageHandler {

	private Logger logger = Logger.getLogger(AbstractMessageHandler.class);
	
	public static final String ASYNC_MESSAGE_UID = "070107";

	/**
	 * Never throws for operation failures: any exception from performOperation turns the response
	 * into a nack with an error-message value.
	 */
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) {
		// Created before the operation so a response exists even when performOperation fails.
		WorkflowMessage response = createEmptyResponseMessage(message);
		// Perform actual operation
		try {
			response = performOperation(message, response);
		} catch (Exception ex) {
			// Wrap the exception message and send it up the stack

			response.setType(WorkflowMessage.MessageType.nack);
			// Set on the response directly; writeErrorProperties sets the same key on the payload
			// as well.
			response.putValue("error-message", ex.getMessage());

			handleOperationException(ex, response);
		}
		// Source is set again after the operation, overriding any source a subclass may have set.
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));

		return response;
	}

	/**
	 * Performs the actual operation; implemented by subclasses
	 * 
	 * @param message
	 * @param response
	 */
	protected abstract WorkflowMessage performOperation(
			WorkflowMessage message, WorkflowMessage response) throws Exception;

	/**
	 * Override me if you need to process exception
	 * 
	 * @param ex
	 * @param response
	 */
	protected void handleOperationException(Throwable ex,
			WorkflowMessage response) {
		// Subclasses overriding this must call it or set error-message themselves to keep the
		// error text.
		writeErrorProperties(response, ex);
		logger.error("Failed to perform Operation, error: " + ex.getMessage(), ex);
	}

	/**
	 * Method to help processing of messages
	 * 
	 * @param message
	 *            the received message
	 * @return
	 */
	protected WorkflowMessage createEmptyResponseMessage(
			WorkflowMessage message) {
		IMessageUID messageUID = message.getMessageUID();
		// The response reuses the request's UID and key so it can be matched to the request.
		WorkflowMessage wfMessage = new WorkflowMessage(messageUID,
				message.getKey());

		// Set source device
		wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		return wfMessage;
	}

	protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
		WorkflowPayload payload = response.getPayload();

		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		// Put error message to the response
		payload.putValue("error-message", ex.getMessage());

	}

	/**
	 * Serialize object of the given class to xml
	 * 
	 * @param obj
	 * @return
	 */
	protected String serializeObject(Object obj) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
		XMLEncoder encoder = new XMLEncoder(bufStream);
		encoder.writeObject(obj);
		encoder.close();

		// The encoder must be closed first so the buffered stream is flushed; otherwise the output
		// would be incomplete. Bytes are decoded as UTF-8, the encoding XMLEncoder writes.
		return new String(outStream.toByteArray(), Charset.forName("UTF-8"));
	}

	/**
	 * Validates, that message has parameters with such names
	 * 
	 * @param message
	 * @param paramNames
	 * @throws RuntimeException
	 *             thrown, if required parameter is absent
	 */
	protected void validateRequired(WorkflowMessage message, String... paramNames) {

		// A null or empty name list validates nothing.
		if (paramNames != null) {
			for (String paramName : paramNames) {
				// A blank value counts as missing, so whitespace-only parameters are rejected.
				if (HandlerUtil.getStringValueTrimmed(message, paramName) == null) {
					throw new RuntimeException("Parameter " + paramName
							+ " is not found or does not have value");
				}
			}
		}
	}

	protected Object getMessageParameter(WorkflowMessage message, String name){
		return message.getPayload().getParameterValue(name);
	}
	
	/**
	 * Set logger for child class.
	 * */
	protected void setLogger(Logger logger){
		this.logger = logger;
	}
	
}
