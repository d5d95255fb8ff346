package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

/**
 * Dispatcher of the steps done by their handler alone (sleep, abort on reply): nothing is sent, the
 * message the handler processed is the reply its postProcess turns into the answer.
 */
public class PassThroughDispatcher extends AbstractDispatcher {

	public PassThroughDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	public IMessage send(IMessage message) {
		return message;
	}
}
