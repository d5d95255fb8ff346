package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.message.IMessage;

/**
 * Converts a message before it is dispatched ({@link #process}) and the reply after
 * ({@link #postProcess}).
 */
public interface IHandler {

	IMessage process(IMessage message) throws HandlerException;

	IMessage postProcess(IMessage message) throws HandlerException;
}
