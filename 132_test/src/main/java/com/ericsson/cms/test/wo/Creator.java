/*
 * Builds a "create" control message that names a template and carries the caller's parameters as
 * message values. It sends the message through Dispatcher to the destination in Properties and
 * returns the key of the reply. Failures while preparing and failures while sending are each
 * rewrapped as a RuntimeException with its own message, so callers see only unchecked exceptions.
 */
package com.ericsson.cms.test.wo;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

class Creator {
	/**
	 * Creates a workorder from the given template and returns its key.
	 * 
	 * @param templateName
	 * @param params
	 */
	public static IMessageKey create(String templateName, Map<String, String> params) {
		WorkflowMessage message = null;
		try {
			// A null params map fails here with NullPointerException, which the catch below wraps.
			message = prepareMessage(templateName, params);
		} catch (Exception e) {
			throw new RuntimeException("Exception while preparing the message", e);
		}
		WorkflowMessage responseMessage;
		try {
			responseMessage = Dispatcher.send(message, Properties.DESTINATION_URL);
		} catch (Exception e) {
			throw new RuntimeException("Unable to send message to WatchPoint.", e);
		}
		// The key comes from the reply; WOTester hands it to StatusFinder, which puts it on each
		// status request.
		return responseMessage.getKey();
	}

	/**
	 * 
	 * @param templateName
	 * @param params
	 * @return
	 * @throws InvalidPropertiesFormatException
	 * @throws IOException
	 */
	private static WorkflowMessage prepareMessage(String templateName,
												  Map<String, String> params)
												  throws InvalidPropertiesFormatException, IOException {
		WorkflowMessage message = null;
		IMessageUID messageUID  = new MessageUIDImpl(Properties.UID);
		message = new WorkflowMessage(messageUID, MessageType.control);
		// The template name travels as the command's "_template" parameter, apart from the payload
		// values.
		WPCLCommand command = new WPCLCommand("create");
		command.addParameter("_template", templateName);
		message.setCommand(command);
		WorkflowPayload payload = new WorkflowPayload();
		message.setPayload(payload);
		// adding properties
		Iterator<Entry<String, String>> paramItr = params.entrySet().iterator();
		Entry<String, String> paramEntry;
		while (paramItr.hasNext()) {
			paramEntry = paramItr.next();
			// Each map entry becomes one message value, in the map's own iteration order.
			message.putValue(paramEntry.getKey(), paramEntry.getValue());
		}
		message.setSource(new HTTPDevice(Properties.SOURCE_URL));
		return message;
	}
}
