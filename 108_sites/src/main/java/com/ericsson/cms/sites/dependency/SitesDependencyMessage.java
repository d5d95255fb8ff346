package com.ericsson.cms.sites.dependency;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;

import java.io.Serializable;
import java.net.InetSocketAddress;

/*
 * Message used by the cluster to notify each other that a change has been made to the site dependency
 */
public class SitesDependencyMessage implements Serializable {

    /**
     * Captured when the message is created on the publishing node and serialized with it, so
     * receivers can compare it with their own local member.
     */
    InetSocketAddress sender = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getLocalMember().getSocketAddress();
    

    public InetSocketAddress getSender() {
        return sender;
    }
}
