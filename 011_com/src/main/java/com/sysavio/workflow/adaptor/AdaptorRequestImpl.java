/*
 * Holds one message with its source and destinations for an adaptor, and the request owns its
 * destination list.
 */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.message.IMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Default adaptor request. It keeps its own, modifiable list of destinations.
 */
public class AdaptorRequestImpl implements IAdaptorRequest {

	private final IMessage message;

	private final ISource source;

	/**
	 * The caller's list is copied into this one, so later changes to it don't reach the request,
	 * while getDestinations hands out this list itself for changes.
	 */
	private final List<IDestination> destinations = new ArrayList<IDestination>();

	/**
	 * Leaves the source null and the destination list empty.
	 */
	public AdaptorRequestImpl(IMessage message) {
		this(message, null, null);
	}

	public AdaptorRequestImpl(IMessage message, ISource source, List<IDestination> destinations) {
		this.message = message;
		this.source = source;
		if (destinations != null) {
			this.destinations.addAll(destinations);
		}
	}

	public IMessage getMessage() {
		return message;
	}

	public ISource getSource() {
		return source;
	}

	public List<IDestination> getDestinations() {
		return destinations;
	}
}
