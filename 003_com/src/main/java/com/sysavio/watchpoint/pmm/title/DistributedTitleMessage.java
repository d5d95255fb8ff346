package com.sysavio.watchpoint.pmm.title;

import java.io.Serializable;
import java.net.InetSocketAddress;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

/**
 * A message on the title topic, telling the other cluster members what to reload. Message types:
 * 1 custom fields, 2 autofill providers, 3 content class cache, 4 container cache.
 */
public class DistributedTitleMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int messageType;

	/**
	 * The member that published the message, taken when the message is made so that receivers can
	 * tell their own messages.
	 */
	private final InetSocketAddress sender = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getLocalMember()
			.getSocketAddress();

	public DistributedTitleMessage(int messageType) {
		this.messageType = messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	public InetSocketAddress getSender() {
		return sender;
	}
}
