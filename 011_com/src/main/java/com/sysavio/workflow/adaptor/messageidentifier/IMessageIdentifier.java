package com.sysavio.workflow.adaptor.messageidentifier;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageUID;

/**
 * Finds the UID of a generic message.
 */
public interface IMessageIdentifier {

	/**
	 * @return the UID, or null when this identifier does not know the message
	 */
	IMessageUID identify(IMessage message) throws Exception;
}
