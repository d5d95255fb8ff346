/*
 * Asks the workflow system for a workorder's status. It builds a "status" control message carrying
 * the workorder key, sends it through Dispatcher and returns the reply's "Status" payload value.
 * Like Creator, it rewraps preparation and sending failures as RuntimeException. WOTester calls it
 * once per polling round with the key that Creator returned.
 */
package com.ericsson.cms.test.wo;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.io.IOException;
import java.util.InvalidPropertiesFormatException;

class StatusFinder {
	/**
	 * Queries the workflow system for the status of the given workorder.
	 * 
	 * @param woRefKey
	 * @return
	 */
	public static String find(IMessageKey woRefKey) {
		WorkflowMessage message = null;
		try {
			message = prepareMessage(woRefKey);
		} catch (Exception e) {
			throw new RuntimeException("Exception while preparing the message", e);
		}
		WorkflowMessage responseMessage;
		try {
			responseMessage = Dispatcher.send(message, Properties.DESTINATION_URL);
		} catch (Exception e) {
			throw new RuntimeException("Unable to send message to WatchPoint.", e);
		}
		// WOTester treats a null or blank value from here as a failure of the test.
		return responseMessage.getPayload().getValue("Status");
	}

	/**
	 * @param woRefKey
	 * @return
	 * @throws InvalidPropertiesFormatException
	 * @throws IOException
	 */
	private static WorkflowMessage prepareMessage(IMessageKey woRefKey)
												  throws InvalidPropertiesFormatException,
												  IOException {
		WorkflowMessage message = null;
		IMessageUID messageUID = new MessageUIDImpl(Properties.UID);
		message = new WorkflowMessage(messageUID, MessageType.control);
		// The key picks the workorder to report on; unlike a create request, no payload is
		// attached.
		message.setKey(woRefKey);
		message.setCommand(new WPCLCommand("status"));
		message.setSource(new HTTPDevice(Properties.SOURCE_URL));
		return message;
	}
}
