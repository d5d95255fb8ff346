package com.ericsson.cms.me.hazelcast;

import com.ericsson.cms.me.entity.MEProviderChangedMessage;
import com.ericsson.cms.me.service.IMEHazelcastManager;
import com.ericsson.cms.me.service.IMEHazelcastManagerLocal;
import com.ericsson.cms.me.service.IMEHazelcastManagerRemote;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote (IMEHazelcastManagerRemote.class)
@Local (IMEHazelcastManagerLocal.class)
@Stateless
public class MEHazelcastManager implements IMEHazelcastManager {

	// Every call to Hazelcast.getTopic with this name resolves to the same cluster-wide topic, so
	// publishers and subscribers must use this exact string.
	private static final String ME_PROVIDER_CHANGED_TOPIC = "ME-Provider-Changed-Topic";

	private static final List<MessageListener<MEProviderChangedMessage>> meProviderChangedTopicListeners = new CopyOnWriteArrayList<>();

	private static boolean meProviderChangedTopicDispatcherAdded;

	@Override
	public ITopic<MEProviderChangedMessage> getMEProviderChangedTopic() {
		// A single dispatcher is added to the topic once and forwards each message to every
		// stored listener.
		ITopic<MEProviderChangedMessage> topic = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance().getTopic(ME_PROVIDER_CHANGED_TOPIC);

		synchronized (meProviderChangedTopicListeners) {
			if (!meProviderChangedTopicDispatcherAdded) {
				topic.addMessageListener(new MessageListener<MEProviderChangedMessage>() {
					@Override
					public void onMessage(Message<MEProviderChangedMessage> message) {
						for(MessageListener<MEProviderChangedMessage> l : meProviderChangedTopicListeners) {
							l.onMessage(message);
						}
					}
				});
				meProviderChangedTopicDispatcherAdded = true;
			}
		}

		return topic;
	}

	@Override
	public void addMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> listener) {
		// The list is shared by all bean instances and is read by the topic dispatcher
		// for each message.
		meProviderChangedTopicListeners.add(listener);
	}

	@Override
	public void dropMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> listener) {
		// Removing the listener from the shared list stops the dispatcher from forwarding
		// messages to it.
		meProviderChangedTopicListeners.remove(listener);
	}

}
