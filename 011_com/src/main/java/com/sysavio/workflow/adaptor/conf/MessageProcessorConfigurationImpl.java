/*
 * Bundles the handler configuration, the dispatcher configuration and the default destinations for
 * one message.
 */
package com.sysavio.workflow.adaptor.conf;

import com.sysavio.workflow.comm.IDestination;

import java.util.ArrayList;
import java.util.List;

/**
 * Default message processor configuration.
 */
public class MessageProcessorConfigurationImpl implements IMessageProcessorConfiguration {

	private final IHandlerConfiguration handler;

	private final IDispatcherConfiguration dispatcher;

	private final List<IDestination> destinations;

	public MessageProcessorConfigurationImpl(IHandlerConfiguration handler, IDispatcherConfiguration dispatcher,
		List<IDestination> destinations) {
		this.handler = handler;
		this.dispatcher = dispatcher;
		// A null list becomes an empty one; a given list is kept, not copied, so later changes
		// made by its owner show through getDestinations.
		this.destinations = destinations == null ? new ArrayList<IDestination>() : destinations;
	}

	public IHandlerConfiguration getHandlerConfiguration() {
		return handler;
	}

	public IDispatcherConfiguration getDispatcherConfiguration() {
		return dispatcher;
	}

	/**
	 * @return a copy, so callers may add to it
	 */
	public List<IDestination> getDestinations() {
		return new ArrayList<IDestination>(destinations);
	}
}
