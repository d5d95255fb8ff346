/*
 * Starts SitesCacheService on a cluster whose settings are copied into a temporary product folder,
 * and uses a local HTTP server that answers the workflow API's resource group list. The site
 * manager is a Mockito mock bound in naming under cms/SiteManager/local for the cache to load
 * from. Cluster.shutdown after each test makes every case begin on a fresh cluster. The class
 * teardown unbinds the site manager, stops the API server and clears the URL property. The tests
 * cover sharing through the cluster map, a site added during post-start distribution, and a site
 * monitoring one resource of a group.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;
import com.ericsson.cms.sites.core.entities.AssociatedResource;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.OperationStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.sun.net.httpserver.HttpServer;
import com.sysavio.watchpoint.pmm.core.PostStart;
import com.sysavio.workflow.api.API;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.jboss.HostNaming;

/**
 * The sites replicated cache: SitesCacheService starts as the host starts the @Startup bean
 * (@PostConstruct) on the cluster (embedded Hazelcast, product/conf/neptune/cluster.properties);
 * the master loads every site of the site manager into the cluster map, which another member reads; an
 * update and a delete show there; an unknown site is refused. Monitored resources are resolved
 * through the workflow server's API (a small HTTP server listing group "vod" with resource 7).
 */
public class SitesCacheJobTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static HttpServer api;

    @BeforeClass
    public static void setUp() throws Exception {
        // a cluster of its own (the product's settings under another name and port), so that other members on the
        // machine (other tests' JVMs) do not hold mastership
        File product = folder.newFolder("product");
        // Read relative to the working directory, so the test must run from the module folder.
        // Each replace only changes the copy if its exact text is present.
        String settings = new String(Files.readAllBytes(Paths.get("product/conf/neptune/cluster.properties")), StandardCharsets.UTF_8);
        Files.createDirectories(product.toPath().resolve("conf/neptune"));
        Files.write(product.toPath().resolve("conf/neptune/cluster.properties"),
                settings.replace("cluster.name=neptune", "cluster.name=sites9d-cache").replace("host.port=5950", "host.port=5990")
                        .getBytes(StandardCharsets.UTF_8));
        // Points the product directory at the temporary copy.
        System.setProperty("com.sysavio.cms.product.dir", product.getAbsolutePath());
        HostNaming.install();
        api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/api/resourcegroups", exchange -> {
            byte[] body = "{\"total\":1,\"items\":[{\"id\":1,\"name\":\"vod\",\"resources\":[{\"id\":7,\"name\":\"vod-7\"}]}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // The body is written without try-with-resources; exchange.close() closes the streams
            // and ends the exchange.
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // The system-chosen port is read back here, and the /api prefix matches the context path
        // registered above.
        System.setProperty(API.URL_PROPERTY, "http://127.0.0.1:" + api.getAddress().getPort() + "/api");
    }

    /** Each case starts on an empty cluster map. */
    @After
    public void leaveTheCluster() {
        Cluster.shutdown();
    }

    @AfterClass
    public static void tearDown() {
        // Each test binds its own site manager under this name, so the binding is removed once
        // after all of them.
        HostNaming.unbind("cms/SiteManager/local");
        Cluster.shutdown();
        api.stop(0);
        System.clearProperty(API.URL_PROPERTY);
    }

    @Test
    public void sitesAreCachedOnTheClusterAndShared() throws Exception {
        DistributionSite headend = site(new DistributionSite(), 901, "Cache Headend");
        TrackingSite tracker = site(new TrackingSite(), 902, "Cache Tracker");
        ISiteManager siteManager = mock(ISiteManager.class);
        // Both a distribution and a tracking site are loaded, so getAllDistributionSiteIds must
        // keep 901 and leave out 902.
        when(siteManager.getAllSites()).thenReturn(Arrays.<Site>asList(headend, tracker));
        HostNaming.bind("cms/SiteManager/local", siteManager);

        SitesCacheService cache = new SitesCacheService();
        cache.start();
        // another member of the cluster reads the same map
        ClusterService otherMember = new ClusterService(ClusterConstant.CLUSTER_CONFIG_PATH);
        otherMember.start();
        try {
            // site_cache is keyed by site id; each assertion on seen reads the other member's
            // view.
            Map<Integer, SiteCachable> seen = otherMember.getInstance().getMap("site_cache");
            assertEquals("Cache Headend", seen.get(901).getName());
            assertEquals(OperationStatus.ONLINE, seen.get(901).getOperationStatus());
            assertEquals(SiteType.TRACKING, cache.getSite("Cache Tracker").getType());
            assertEquals(Arrays.asList(901), cache.getAllDistributionSiteIds());

            headend.setName("Cache Headend 2");
            // The rename must reach the other member's view of the map.
            cache.update(headend);
            assertEquals("Cache Headend 2", seen.get(901).getName());

            assertEquals(1, cache.getAllSiteTypeMap().get(SiteType.TRACKING).size());
            // Removes site 902 from both the shared map and the per-type map, which had one
            // tracking site before.
            cache.delete(cache.getSite(902));
            assertNull(seen.get(902));
            assertTrue(cache.getAllSiteTypeMap().get(SiteType.TRACKING).isEmpty());
            try {
                cache.getSite(902);
                fail("a deleted site was still cached");
            } catch (SiteManagementException expected) {
                // The refusal names the missing id.
                assertTrue(expected.getMessage().contains("902"));
            }
        } finally {
            otherMember.stop();
        }
    }

    @Test
    public void aSiteAddedWhileTheLoadedSitesAreDistributedDoesNotStopTheirDistribution() throws Exception {
        // All three sites monitor group vod with no resource id.
        DistributionSite first = monitorsVod(site(new DistributionSite(), 911, "Loaded Headend 1"));
        DistributionSite second = monitorsVod(site(new DistributionSite(), 912, "Loaded Headend 2"));
        DistributionSite added = monitorsVod(site(new DistributionSite(), 913, "Added Headend"));
        ISiteManager siteManager = mock(ISiteManager.class);
        // Only the first two sites are loaded; the third enters the cache only through the answer
        // below.
        when(siteManager.getAllSites()).thenReturn(Arrays.<Site>asList(first, second));
        HostNaming.bind("cms/SiteManager/local", siteManager);
        SitesCacheService cache = new SitesCacheService();
        // the site is created while the post-start task distributes the first loaded site
        doAnswer(call -> {
            cache.update(added);
            return null;
        }).doNothing().when(siteManager).distributeReadyTitlesImmediately(anyInt());

        cache.start();
        // Run after cache.start; distribution happens asynchronously, so the checks below wait
        // rather than assert at once.
        PostStart.getInstance().start();

        // Each verify waits up to ten seconds for the call for that site id.
        verify(siteManager, timeout(10000)).distributeReadyTitlesImmediately(911);
        verify(siteManager, timeout(10000)).distributeReadyTitlesImmediately(912);
    }

    @Test
    public void aSiteMonitoringOneResourceOfAGroupKeepsThatResource() throws Exception {
        DistributionSite headend = site(new DistributionSite(), 921, "Resource Headend");
        // Resource 7 of group vod, which the local API server lists.
        headend.getMonitoredResources().add(new AssociatedResource("vod", 7L, AssociatedResource.MONITORED));
        SitesCacheService cache = new SitesCacheService();
        cache.update(headend);
        // Exactly one monitored resource must remain after update.
        assertEquals(1, cache.getSite(921).getMonitoredResources().size());
    }

    /**
     * Adds a monitored entry for group vod with a null resource id.
     */
    private static DistributionSite monitorsVod(DistributionSite site) {
        site.getMonitoredResources().add(new AssociatedResource("vod", null, AssociatedResource.MONITORED));
        return site;
    }

    /**
     * Generic so callers keep the concrete DistributionSite or TrackingSite type.
     */
    private static <S extends Site> S site(S site, int id, String name) {
        site.setId(id);
        site.setName(name);
        site.setActive(true);
        return site;
    }
}
