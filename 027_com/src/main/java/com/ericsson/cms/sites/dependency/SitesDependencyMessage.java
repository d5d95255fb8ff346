/*
 * Cluster notification that carries only the address of the member that created it.
 */
package com.ericsson.cms.sites.dependency;

import com.sysavio.workflow.core.service.Cluster;

import java.io.Serializable;
import java.net.InetSocketAddress;

public class SitesDependencyMessage implements Serializable {

	InetSocketAddress sender = Cluster.localAddress();

	public InetSocketAddress getSender() {
        return sender;
    }
}
