package com.ericsson.cms.sites.dependency;

import static org.junit.Assert.assertEquals;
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
 * Job 14, the site dependency graph cache: SitesDepCacheService on the machine's cluster (embedded
 * Hazelcast from product/conf/neptune/cluster.properties) and the sites_dependencies row of the
 * title database (schema issue9_test). A site's depend-on sites are written to the row and held in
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
}
