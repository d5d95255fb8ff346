package com.sysavio.workflow.core.service.internal;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.ITopicMessageListener;

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A local cache of at most <code>size</code> items (the least recently used goes first) that is
 * kept in step on every cluster member: each add and remove is published on a cluster topic, and
 * the other members apply it to their own copy. A miss is filled through the update policy.
 */
public class ReplicatedSimpleCache<T> implements ITopicMessageListener<ReplicatedSimpleCache.Change> {

	private static final Logger logger = Logger.getLogger(ReplicatedSimpleCache.class);

	private final String topicName;
	private final IUpdatePolicy<T> updatePolicy;
	private final IClusterService clusterService;
	private final Map<Serializable, T> items;
	private DistributedTopic<Change> topic;

	public ReplicatedSimpleCache(String topicName, final int size, IUpdatePolicy<T> updatePolicy,
			IClusterService clusterService) {
		this.topicName = topicName;
		this.updatePolicy = updatePolicy;
		this.clusterService = clusterService;
		this.items = new LinkedHashMap<Serializable, T>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Serializable, T> eldest) {
				return size() > size;
			}
		};
	}

	/**
	 * Opens the topic and starts listening to the other members' changes.
	 */
	public void start() {
		topic = new DistributedTopic<Change>(topicName);
		topic.setClusterService(clusterService);
		topic.start();
		topic.subscribe(this);
	}

	public void stop() {
		if (topic != null) {
			topic.unsubscribe(this);
			topic.stop();
			topic = null;
		}
		synchronized (items) {
			items.clear();
		}
	}

	/**
	 * Puts the item here and on the other members.
	 */
	public void add(Serializable key, T item) {
		synchronized (items) {
			items.put(key, item);
		}
		publish(new Change(localAddress(), key, (Serializable) item));
	}

	/**
	 * Removes the item here and on the other members.
	 */
	public void remove(Serializable key) {
		synchronized (items) {
			items.remove(key);
		}
		publish(new Change(localAddress(), key, null));
	}

	/**
	 * @return the cached item; on a miss the one the update policy gives (kept here only), or null
	 */
	public T get(Serializable key) {
		synchronized (items) {
			T item = items.get(key);
			if (item != null || updatePolicy == null) {
				return item;
			}
		}
		T item = updatePolicy.update(key);
		if (item != null) {
			synchronized (items) {
				items.put(key, item);
			}
		}
		return item;
	}

	/**
	 * @return a copy of the keys held here
	 */
	public Collection<Serializable> getKeys() {
		synchronized (items) {
			return new ArrayList<Serializable>(items.keySet());
		}
	}

	/**
	 * Applies another member's change; the member's own changes are already applied.
	 */
	@SuppressWarnings("unchecked")
	public void onMessage(Change change) {
		if (change.sender != null && clusterService.isLocalMember(change.sender)) {
			return;
		}
		synchronized (items) {
			if (change.item == null) {
				items.remove(change.key);
			} else {
				items.put(change.key, (T) change.item);
			}
		}
		logger.debug(topicName + ": applied change of " + change.key + " from " + change.sender);
	}

	private void publish(Change change) {
		if (topic != null) {
			topic.publish(change);
		}
	}

	private InetSocketAddress localAddress() {
		return clusterService.getLocalMember().getSocketAddress();
	}

	/**
	 * One add (item set) or remove (item null) made by a member.
	 */
	public static class Change implements Serializable {
		private static final long serialVersionUID = 1L;
		final InetSocketAddress sender;
		final Serializable key;
		final Serializable item;

		Change(InetSocketAddress sender, Serializable key, Serializable item) {
			this.sender = sender;
			this.key = key;
			this.item = item;
		}
	}
}
