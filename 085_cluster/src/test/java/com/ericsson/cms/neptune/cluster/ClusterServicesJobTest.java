/*
 * Starts a cluster member and a client from one settings file and sends a message from the client
 * to a topic the member subscribes to. It also runs a serializable task through a distributed
 * scheduler on the member. The client is stopped and the cluster shut down in a finally block,
 * whatever the assertions do.
 */
package com.ericsson.cms.neptune.cluster;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.neptune.cluster.config.ClientConfigBuilder;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterClientService;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedScheduler;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The Hazelcast cluster services on the Neptune cluster of this machine
 * (product/conf/neptune/cluster.properties): the member as the programs start it, a client on the
 * same settings (the plain member list), a distributed topic and the distributed scheduler.
 */
public class ClusterServicesJobTest {

    /** A task the scheduler runs on a member. */
    static class Twice implements Callable<String>, Serializable {
        /**
         * Needed because the scheduler serializes the task to send it to the member that runs it.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public String call() {
            // Yields "abab", the value the scheduler's future must return.
            return "ab" + "ab";
        }
    }

    @Test
    public void clientMessageReachesTheMembersTopicAndATaskRunsOnTheCluster() throws Exception {
        String settings = new File("product/conf/neptune/cluster.properties").getAbsolutePath();
        // Cluster.shutdown in the finally block is the counterpart of this call.
        IClusterService member = Cluster.getService(settings);
        ClusterClientService client = new ClusterClientService(new ClientConfigBuilder(settings).build());
        client.start();
        try {
            BlockingQueue<String> received = new LinkedBlockingQueue<String>();
            DistributedTopic<String> topic = new DistributedTopic<String>("pre12-titles");
            topic.setClusterService(member);
            topic.start();
            // Subscribed before the client publishes; messages land in a queue so the test thread
            // can wait for them.
            topic.subscribe(received::add);

            // The topic name "pre12-titles" matches the member's; the client publishes through its
            // own instance, not through the DistributedTopic wrapper.
            client.getInstance().getTopic("pre12-titles").publish("title 42 changed");
            // poll returns null if nothing arrives in 20 seconds, which fails the equality.
            assertEquals("title 42 changed", received.poll(20, TimeUnit.SECONDS));

            DistributedScheduler<String> scheduler = new DistributedScheduler<String>("pre12-scheduler");
            scheduler.setClusterService(member);
            scheduler.start();
            // get waits at most 20 seconds and throws TimeoutException after that.
            assertEquals("abab", scheduler.schedule(new Twice()).get(20, TimeUnit.SECONDS));
        } finally {
            client.stop();
            Cluster.shutdown();
        }
    }
}
