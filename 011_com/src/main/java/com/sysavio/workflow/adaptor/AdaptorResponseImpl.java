/*
 * Collects reply messages in arrival order and remembers the destination each non-null reply came
 * from.
 */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Default adaptor response.
 */
public class AdaptorResponseImpl implements IAdaptorResponse {

	private final List<IMessage> messages = new ArrayList<IMessage>();

	/**
	 * A LinkedHashMap keeps insertion order; a reply added twice keeps its first position but
	 * takes its latest destination.
	 */
	private final Map<IMessage, IDestination> destinations = new LinkedHashMap<IMessage, IDestination>();

	public AdaptorResponseImpl() {
	}

	public AdaptorResponseImpl(IMessage message) {
		addMessage(message, null);
	}

	public IMessage getMessage() {
		return messages.isEmpty() ? null : messages.get(0);
	}

	public List<IMessage> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	public void addMessage(IMessage message, IDestination destination) {
		// A null message is still listed, so getMessage can return null even when the list is not
		// empty; only non-null messages get a destination entry.
		messages.add(message);
		if (message != null) {
			destinations.put(message, destination);
		}
	}

	/**
	 * @return the destination a reply came from, or null
	 */
	public IDestination getDestination(IMessage message) {
		return destinations.get(message);
	}
}
