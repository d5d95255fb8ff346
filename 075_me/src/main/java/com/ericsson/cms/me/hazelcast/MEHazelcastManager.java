package com.ericsson.cms.me.hazelcast;

import com.ericsson.cms.me.entity.MEProviderChangedMessage;
import com.ericsson.cms.me.service.IMEHazelcastManager;
import com.ericsson.cms.me.service.IMEHazelcastManagerLocal;
import com.ericsson.cms.me.service.IMEHazelcastManagerRemote;
import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.MessageListener;

import java.util.ArrayList;
import java.util.List;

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

	private final List<MessageListener<MEProviderChangedMessage>> meProviderChangedTopicListeners = new ArrayList<>();

	@Override
	public ITopic<MEProviderChangedMessage> getMEProviderChangedTopic() {
		// Each call re-adds every stored listener to the returned topic, so listeners registered
		// earlier can receive a message more than once.
		ITopic<MEProviderChangedMessage> topic = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance().getTopic(ME_PROVIDER_CHANGED_TOPIC);

		for(MessageListener<MEProviderChangedMessage> l : meProviderChangedTopicListeners) {
			topic.addMessageListener(l);
		}

		return topic;
	}

	@Override
	public void addMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> listener) {
		// The list is per bean instance and only takes effect on the next
		// getMEProviderChangedTopic call.
		meProviderChangedTopicListeners.add(listener);
	}

	@Override
	public void dropMEProviderChangeListerner(MessageListener<MEProviderChangedMessage> listener) {
		// This only removes the listener from the local list and does not detach it from a topic
		// it was already added to.
		meProviderChangedTopicListeners.remove(listener);
	}

}
