package com.sysavio.workflow.adaptor.dispatcher;

import com.sysavio.workflow.message.IMessage;

/**
 * Sends a message to a destination and returns the reply.
 */
public interface IDispatcher {

	IMessage send(IMessage message) throws DispatcherException;
}
