/*
 * Three tests share one embedded cluster and the DistTimeoutManager and DistributionRetry
 * singletons within the JVM, and the cluster is shut down only once, after all of them. Each test
 * sets the product directory, installs the naming stub and binds its own Mockito mocks under the
 * JNDI names the code looks up, then drives a take-over. Distinct title ids (9501 to 9504) and
 * site ids (71 to 73) keep the tests' timers and retry entries apart, and the timer tests cancel
 * theirs at the end.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.MultiMap;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * Crash recovery: the @Startup HazelcastMemberListernerInitService puts the cluster
 * listener (HazClusterNodeManager) on the machine's cluster (embedded Hazelcast from
 * product/conf/neptune/cluster.properties). A distribution time-out timer is recorded for the
 * member's address; when a second member at that address joins and is lost, the master takes its
 * timers over (reloads the site title and its site through cms/SiteManager/local and schedules the
 * timer again) and the status plug-ins are started again.
 */
public class ClusterMemberLostJobTest {

    @Test
    public void theMasterTakesOverTheTimersOfALostMember() throws Exception {
        // Points at the product directory whose conf files configure the embedded cluster; it is
        // set before the first Cluster call.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        DistributionSite headend = new DistributionSite();
        headend.setId(71);
        headend.setName("Failover Headend");
        headend.setAlertDelayPeriod(30);
        Title title = new Title();
        title.setId(9501L);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setDistributionSite(headend);
        dst.setStatus(DistributionStatus.IN_PROGRESS);
        ISiteManager siteManager = mock(ISiteManager.class);
        when(siteManager.getDistributionSiteTitle(9501L)).thenReturn(dst);
        when(siteManager.getSite(71)).thenReturn(headend);
        IStatusPluginManager plugins = mock(IStatusPluginManager.class);
        HostNaming.bind("cms/SiteManager/local", siteManager);
        HostNaming.bind("cms/StatusPluginManager/local", plugins);

        // other members on the machine (other tests' JVMs) may hold mastership for a while
        IClusterService cluster = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        long until = System.currentTimeMillis() + 120000;
        // Polls every 500 ms for at most 120000 ms; the loop ends either way, and the test goes on
        // even without mastership.
        while (!cluster.isMaster() && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        // Registered before the second member appears, so the listener is already there when that
        // member's loss is reported.
        new HazelcastMemberListernerInitService().start();
        DistTimeoutManager.getInstance().scheduleTimer(dst, 30);

        // A second member from the same configuration on the same machine, started and stopped at
        // once, is the member the master sees join and then lose.
        ClusterService other = new ClusterService(ClusterConstant.CLUSTER_CONFIG_PATH);
        other.start();
        other.stop();

        // timeout(30000) keeps checking until the call is seen or 30 s pass, because the take-over
        // runs on the cluster's event rather than on this thread; the later checks allow 10 s
        // each.
        verify(siteManager, timeout(30000)).getDistributionSiteTitle(9501L);
        verify(siteManager, timeout(10000)).getSite(71);
        verify(plugins, timeout(10000)).activate();
        // Removes the rescheduled timer so it cannot fire during the later tests that share the
        // singleton.
        DistTimeoutManager.getInstance().cancelTimer(dst);
    }

    @Test
    public void aTimerOfADeletedTitleDoesNotStopTheTakeOverOfTheOthers() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        DistributionSite headend = new DistributionSite();
        headend.setId(72);
        headend.setAlertDelayPeriod(30);
        // Only 9503 is stubbed, so the mock answers null for 9502, as it would for a deleted
        // title.
        DistributionSiteTitle deleted = siteTitle(headend, 9502L);
        DistributionSiteTitle kept = siteTitle(headend, 9503L);
        ISiteManager siteManager = mock(ISiteManager.class);
        when(siteManager.getDistributionSiteTitle(9503L)).thenReturn(kept);
        when(siteManager.getSite(72)).thenReturn(headend);
        HostNaming.bind("cms/SiteManager/local", siteManager);
        DistTimeoutManager timers = DistTimeoutManager.getInstance();
        timers.scheduleTimer(deleted, 30);
        timers.scheduleTimer(kept, 30);

        // This member's own host address, given to the take-over directly instead of waiting for a
        // member-lost event.
        String address = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance().getCluster()
                .getLocalMember().getInetSocketAddress().getAddress().getHostAddress();
        timers.rescheduleDistributionSiteTitles(address);

        // A plain verify with no timeout: the reload of 9503 must have happened before
        // rescheduleDistributionSiteTitles returned, despite the null for 9502.
        verify(siteManager).getDistributionSiteTitle(9503L);
        timers.cancelTimer(deleted);
        timers.cancelTimer(kept);
    }

    @Test
    public void aRetryTakenOverFromALostMemberStaysRecordedForTheCluster() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        DistributionSite headend = new DistributionSite();
        headend.setId(73);
        headend.setActionOnFailure(ActionOnFailureOption.RETRY);
        headend.setRetryAttempt(1);
        headend.setRetryWaitTime(600); // the retry is still pending when the test ends
        ISiteManager siteManager = mock(ISiteManager.class);
        when(siteManager.getDistributionSiteTitle(9504L)).thenReturn(siteTitle(headend, 9504L));
        HostNaming.bind("cms/SiteManager/local", siteManager);
        // the lost member had scheduled a retry of title 9504's work order 504
        MultiMap<String, String> retries = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance()
                .getMultiMap("retryEntryMap");
        // The key is the lost member's address, and the value is the title id and the work order
        // id joined by a comma.
        retries.put("10.255.0.9", "9504,504");

        DistributionRetry.getInstance().rescheduleRetry("10.255.0.9");

        // The map's values form the failure message, so a failed run shows what the map held.
        assertTrue(retries.values().toString(), retries.containsValue("9504,504"));
    }

    /**
     * Builds an IN_PROGRESS site title that links a new Title with the given id to the given site.
     */
    private static DistributionSiteTitle siteTitle(DistributionSite site, long titleId) {
        Title title = new Title();
        title.setId(titleId);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setDistributionSite(site);
        dst.setStatus(DistributionStatus.IN_PROGRESS);
        return dst;
    }

    @AfterClass
    public static void tearDown() {
        // Shuts down the cluster the three tests shared; it runs once, after the last of them.
        Cluster.shutdown();
    }
}
