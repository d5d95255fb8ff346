package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

import java.util.List;

/**
 * The replies an adaptor collected, one per destination, in the order they came.
 */
public interface IAdaptorResponse {

	/**
	 * @return the first reply, or null when there is none
	 */
	IMessage getMessage();

	List<IMessage> getMessages();

	void addMessage(IMessage message, IDestination destination);
}
