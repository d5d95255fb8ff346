package com.sysavio.workflow.adaptor.conf;

import com.sysavio.workflow.comm.IDestination;

import java.util.List;

/**
 * How the default adaptor processes one message UID: the handler that converts it, the dispatcher
 * that sends it, and the destinations used when the request names none.
 */
public interface IMessageProcessorConfiguration {

	IHandlerConfiguration getHandlerConfiguration();

	IDispatcherConfiguration getDispatcherConfiguration();

	List<IDestination> getDestinations();
}
