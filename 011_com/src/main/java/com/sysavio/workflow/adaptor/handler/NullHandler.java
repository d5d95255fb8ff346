package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.IMessage;

/**
 * Passes the message and the reply through unchanged; used when no handler is configured.
 */
public class NullHandler extends AbstractHandler {

	public NullHandler() {
	}

	public NullHandler(IHandlerConfiguration configuration) {
		super(configuration);
	}

	public IMessage process(IMessage message) {
		return message;
	}

	public IMessage postProcess(IMessage message) {
		return message;
	}
}
