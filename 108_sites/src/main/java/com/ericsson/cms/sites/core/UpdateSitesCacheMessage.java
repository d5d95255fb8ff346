/*
 * Carries one site change between cluster nodes: the SiteCachable to update, a flag marking
 * deletion, and the address of the node that built the message.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import java.io.Serializable;
import java.net.InetSocketAddress;

/**
 * Message describing an update or delete operation on a SitesCache entry, tagged with the sending node's address.
 *
 */
public class UpdateSitesCacheMessage implements Serializable {
	private static final long serialVersionUID = -4560767478098118878L;

	/**
	 * Set from the local cluster member when the object is created, and serialized with it, so
	 * receivers see the creating node's address.
	 */
	InetSocketAddress sender = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getLocalMember().getSocketAddress();
	private SiteCachable siteToUpdate;
	/**
	 * Stays null until setDeleteFromCache is called.
	 */
	private Boolean toDeleteFromCache;

	public InetSocketAddress getSender() {
		return sender;
	}

	public SiteCachable getSiteToUpdate() {
		return siteToUpdate;
	}

	public void setSiteToUpdate(SiteCachable siteToUpdate) {
		this.siteToUpdate = siteToUpdate;
	}

	public Boolean deleteFromCache() {
		return toDeleteFromCache;
	}

	public void setDeleteFromCache(Boolean delete) {
		this.toDeleteFromCache = delete;
	}
}
