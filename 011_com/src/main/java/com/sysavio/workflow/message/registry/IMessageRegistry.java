package com.sysavio.workflow.message.registry;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.IMessageUID;

/**
 * Registry service mapping message UIDs to names; implementations are used through the Service
 * start and stop lifecycle.
 */
public interface IMessageRegistry extends Service
{
	/**
	 * Create a new Message in the Messsage Registry, and a 
	 * corresponding {@link IMessageUID}
	 * 
	 * @param uid The UID
	 * @param name A meaningful name for the message
	 */
	void addMessage (String uid, String name);

	/**
     * Get the MessageUID for a particular UID
     * 
     * @param uid The UID of the Message Type
     * @return The IMessageUID representing the UID or null if the UID doesn't exist.
     */
    IMessageUID getMessageUID (String uid); 
}
