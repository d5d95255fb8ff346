package com.ericsson.cms.sites.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The site dependency graph cache: SitesDepCacheService on the machine's cluster (embedded
 * Hazelcast from product/conf/neptune/cluster.properties) and the sites_dependencies row of the
 * title database (schema sites_test). A site's depend-on sites are written to the row and held in
 * the cache; a change that would make the graph cyclic is refused and the cache is put back.
 */
public class SitesDepCacheJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        SitesTestDatabase.init();
        ISiteManager siteManager = mock(ISiteManager.class);
        when(siteManager.getActiveDistributionSites()).thenReturn(Arrays.asList(site(11), site(12)));
        HostNaming.bind("cms/SiteManager/local", siteManager);
    }

    @AfterClass
    public static void tearDown() {
        Cluster.shutdown();
    }

    private static DistributionSite site(int id) {
        DistributionSite site = new DistributionSite();
        site.setId(id);
        return site;
    }

    @Test
    public void dependOnSitesAreStoredAndACyclicChangeIsRefused() throws Exception {
        SitesDepCacheService cache = new SitesDepCacheService();

        DistributionSite headend = site(13);
        headend.setDependsOnSites(Arrays.asList(11, 12));
        Session session = SitesTestDatabase.begin();
        cache.updateSitesGraph(headend, false);
        SitesTestDatabase.commit(session);
        assertEquals(Arrays.asList(11, 12), cache.getImmediateDependOnSites(13));
        assertTrue(cache.getNonUsableSitesForDependOn(11).contains(13));
        session = SitesTestDatabase.begin();
        assertTrue(SitesDependencyDao.get().getSitesGraph().contains("\"id\":13"));
        SitesTestDatabase.commit(session);

        // site 11 may not depend on 13, which depends on it: refused, the cache keeps the graph
        DistributionSite other = site(11);
        other.setDependsOnSites(Collections.singletonList(13));
        SitesTestDatabase.begin();
        try {
            cache.updateSitesGraph(other, false);
            fail("a cyclic dependency was taken");
        } catch (SiteManagementException expected) {
            assertTrue(expected.getCause() instanceof IllegalArgumentException);
        } finally {
            SitesTestDatabase.rollbackIfOpen();
        }
        assertTrue(cache.getImmediateDependOnSites(11).isEmpty());
        assertEquals(Arrays.asList(11, 12), cache.getImmediateDependOnSites(13));
    }

    @Test
    public void aNodeHoldingAnOlderVersionDoesNotOverwriteTheStoredGraph() throws Exception {
        SitesDepCacheService first = new SitesDepCacheService();
        SitesDepCacheService second = new SitesDepCacheService();
        Session session = SitesTestDatabase.begin();
        assertEquals(first.getVersion(), second.getVersion());
        SitesTestDatabase.commit(session);

        DistributionSite north = site(21);
        north.setDependsOnSites(Collections.singletonList(11));
        session = SitesTestDatabase.begin();
        first.updateSitesGraph(north, false);
        SitesTestDatabase.commit(session);

        // the second node still holds the version both read: its write must not replace the graph
        DistributionSite south = site(22);
        south.setDependsOnSites(Collections.singletonList(12));
        session = SitesTestDatabase.begin();
        second.updateSitesGraph(south, false);
        SitesTestDatabase.commit(session);
        session = SitesTestDatabase.begin();
        String stored = SitesDependencyDao.get().getSitesGraph();
        SitesTestDatabase.commit(session);
        assertTrue(stored, stored.contains("\"id\":21"));
        assertFalse(stored, stored.contains("\"id\":22"));

        // the first node goes on writing on top of its own change
        DistributionSite east = site(23);
        east.setDependsOnSites(Collections.singletonList(12));
        session = SitesTestDatabase.begin();
        first.updateSitesGraph(east, false);
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        stored = SitesDependencyDao.get().getSitesGraph();
        SitesTestDatabase.commit(session);
        assertTrue(stored, stored.contains("\"id\":21"));
        assertTrue(stored, stored.contains("\"id\":23"));
    }
}
