/*
 * Runs a heartbeat check for a resource backed by the Hazelcast cluster. The framework runs this
 * object itself through getHeartBeatCommand. Each run resolves the host part of the resource's
 * connection string to its IP addresses. It then asks a Hazelcast client for the cluster members,
 * and the check succeeds if any member's host resolves to one of those addresses. The client is
 * kept across runs, and it is shut down and dropped only when a run throws, so the next run
 * fetches a fresh one.
 */
package com.ericsson.cms.resource.hbs;

import com.ericsson.cms.prepack.cache.utilities.DistributedCacheUtil;
import com.ericsson.cms.prepack.workflow.service.HazelCastService;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

public class PrepackHazelcastCluster_HBS extends AbstractHeartBeatStrategy implements Runnable {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PrepackHazelcastCluster_HBS.class));
    /**
     * Shared between runs; getClusterStatus fills it on first use, and run clears it after an
     * exception.
     */
    private HazelcastInstance client = null;
    

    @Override
    public void run() {
        Resource hbResource = this.getResource();

        String connectionString = hbResource.getConnectionString();
        // Expects host:port; only the part before the first colon is used, and a string without a
        // colon is taken whole as the host.
        String[] resourceConnectionString = connectionString.split(":");
        String name = "" + hbResource.getId() + " " + hbResource.getName();
        String resourceHostname = resourceConnectionString[0];

        logger.info("PrepackHazelcastCluster_HBS is attempting heartbeat for " + name);

        try {
            InetAddress[] localAddresses = InetAddress.getAllByName(resourceHostname);
            boolean clusterAlive = getClusterStatus(localAddresses);

            if (clusterAlive) {
                fireHeartBeatSuccessEvent(createEvent("Prepack Hazelcast Heartbeat for " + name + " is successful"));
            } else {
                logger.error("Error connecting to resource " + name);
                fireHeartBeatFailureEvent(createEvent("Prepack Hazelcast is not available!"));
            }
        } catch (Exception e) {
            logger.error("Hazelcast heartbeat strategy encountered error!", e);
            fireHeartBeatFailureEvent(createEvent("Prepack Hazelcast is not available - " + e.getLocalizedMessage()));
            // A plain no-match result keeps the client; only an exception discards it.
            if (client != null) {
                client.getLifecycleService().shutdown();
                client = null;
            }
        }
    }

    private ResourceHeartBeatEvent createEvent(String message) {
        return new ResourceHeartBeatEvent(this, this.getResource(), message);
    }

    private boolean getClusterStatus(InetAddress[] currentHostAddresses)
            throws UnknownHostException {
        if (client == null) {
            client = HazelCastService.getService().getHazelCastManager().getHzcastClient();
        }
        String[] memberHostAndPort = DistributedCacheUtil.getClusterMembers(client).split(",");
        for (String hostAndPort : memberHostAndPort) {
            String memberHost = hostAndPort.split(":")[0];
            // Both sides are reduced to textual IP addresses, so a member listed by hostname still
            // matches a resource given by IP, and the other way round.
            String memberAddress = InetAddress.getByName(memberHost).getHostAddress();
            for (InetAddress ipAddre : currentHostAddresses) {
                if (ipAddre.getHostAddress().equals(memberAddress)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected Runnable getHeartBeatCommand() {
        return this;
    }

}
