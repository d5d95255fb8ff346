package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusConfiguration;
import com.sysavio.watchpoint.pmm.title.message.AggregateDistributionStatusProducer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The master title's aggregate distribution status over the machine's RabbitMQ
 * (product/conf/rabbitmq/rabbitmq.properties) and embedded Hazelcast. The handler starts as the
 * host starts it (@PostConstruct start); the title services' producer publishes a master title's
 * change events; the handler (cluster master) keeps the newest event per title and, once the
 * interval (1 s here) has passed, triggers one status update for it.
 */
public class AggregateDistributionStatusJobTest {

    private static final BlockingQueue<Long> UPDATED = new LinkedBlockingQueue<Long>();
    private static AggregateDistributionStatusProducer producer;

    @BeforeClass
    public static void setUp() {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        HostNaming.bind("cms/ConfigurationService/local", Proxy.newProxyInstance(IConfigurationService.class.getClassLoader(),
                new Class<?>[] { IConfigurationService.class }, (proxy, method, args) -> "getProperties".equals(method.getName())
                        ? Collections.singletonMap("site.aggregate.distributionstatus.interval", "1") : null));
        producer = new AggregateDistributionStatusProducer(new RabbitMQService(AggregateDistributionStatusConfiguration.class));
        producer.start();
    }

    @AfterClass
    public static void tearDown() {
        producer.stop();
        Cluster.shutdown();
    }

    @Test
    public void repeatedEventsOfATitleTriggerOneStatusUpdate() throws Exception {
        AggregateDistributionStatusHandler handler = new AggregateDistributionStatusHandler();
        Field titleManager = AggregateDistributionStatusHandler.class.getDeclaredField("titleManager");
        titleManager.setAccessible(true);
        titleManager.set(handler, Proxy.newProxyInstance(ITitleManager.class.getClassLoader(), new Class<?>[] { ITitleManager.class },
                (proxy, method, args) -> {
                    if ("updateDistributionStatus".equals(method.getName()) && args.length == 1) {
                        UPDATED.add((Long) args[0]);
                    }
                    return null;
                }));
        // only the cluster master consumes the events: other members on this machine (tests running
        // beside this one) may hold mastership for a while
        IClusterService cluster = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        long until = System.currentTimeMillis() + 120000;
        while (!cluster.isMaster() && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        handler.start();

        long titleId = System.currentTimeMillis();
        producer.sendAggregateDistributionStatusEventMessage(titleId);
        handler.sendAggregateDistributionStatusEvent(titleId);

        Long updated;
        do {
            updated = UPDATED.poll(15, TimeUnit.SECONDS);
        } while (updated != null && updated != titleId);
        assertEquals(Long.valueOf(titleId), updated);
        // the two events were one pending update: no second update follows
        Long again;
        do {
            again = UPDATED.poll(3, TimeUnit.SECONDS);
        } while (again != null && again != titleId);
        assertNull(again);
    }
}
