/*
 * Pairs a topic MessageListener with the registration id Hazelcast returned when it was added, so
 * HazelcastManager can later remove exactly that registration before destroying the topic.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.hazelcast.core.MessageListener;

/**
 * Holds a topic message listener together with its registration id.
 * @param <E>
 * 
 */
public class HazelcastTopicMessageListenerWrapper<E> {
	/**
	 * Stays null until the listener is registered on a topic.
	 */
	private String registrationId;
	
	private MessageListener<E> listener;
	
	public HazelcastTopicMessageListenerWrapper(MessageListener<E> listener) {
		this.listener = listener;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public MessageListener<E> getListener() {
		return listener;
	}

	public void setListener(MessageListener<E> listener) {
		this.listener = listener;
	}
}
