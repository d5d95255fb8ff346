/*
 * Two tests write rows through the Hibernate session and read them back in a later transaction.
 * The other two build a DependencyGraph straight from JSON text and use no database. The graph
 * JSON is an array of objects, each with an id and a dependson list of {id} objects. Each graph
 * carries a version, taken from the stored row or given by the test. getJSON yields the text for a
 * proposed dependency, update applies that dependency to the graph in memory, and
 * SitesDependencyDao.update writes the text against the version read earlier.
 */
package com.ericsson.cms.sites.dependency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.AssociatedResource;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingSite;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Sites on the title database: a site saved through the sites mapping and read back with the site
 * manager's queries, and the site dependency graph stored in sites_dependencies and read
 * back by the dependency cache. PostgreSQL at 127.0.0.1, schema sites_test.
 */
public class SitesDependencyJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        SitesTestDatabase.rollbackIfOpen();
    }

    /**
     * Shorthand helpers, so every transaction in this class still goes through SitesTestDatabase.
     */
    private Session begin() {
        return SitesTestDatabase.begin();
    }

    private void commit(Session session) throws Exception {
        SitesTestDatabase.commit(session);
    }

    @Test
    public void distributionSiteIsSavedWithItsTrackingSiteAndResources() throws Exception {
        Session session = begin();
        LogicalSite region = new LogicalSite();
        region.setName("Region North");
        session.save(region);
        TrackingSite stb = new TrackingSite();
        stb.setName("North STB");
        stb.setActive(true);
        session.save(stb);
        // The region and the tracking site are saved first, so the headend can refer to them as
        // parent and child when it is saved.
        DistributionSite headend = new DistributionSite();
        headend.setName("North Headend");
        headend.setActive(true);
        headend.setDistributionOption(DistributionOption.AUTOMATIC);
        headend.setFileLookupKeys(Arrays.asList("ProviderId", "AssetId"));
        headend.setParent(region);
        headend.addChild(stb);
        // Built with a null second argument. The read-back expects a null resource id and expects
        // the resource only in the monitored list, not in the associated one.
        AssociatedResource monitored = new AssociatedResource("vod-servers", null, AssociatedResource.MONITORED);
        monitored.setDistributionSite(headend);
        headend.getMonitoredResources().add(monitored);
        session.save(headend);
        // The resource is saved explicitly after its site rather than left to any cascade from the
        // site's list.
        session.save(monitored);
        commit(session);

        session = begin();
        // The query is made through the base Site entity and then cast, so the mapping must return
        // the DistributionSite subclass.
        Site site = (Site) session.createQuery("from Site where name = :siteName")
                .setParameter("siteName", "North Headend").uniqueResult();
        DistributionSite dist = (DistributionSite) site;
        assertEquals(DistributionOption.AUTOMATIC, dist.getDistributionOption());
        assertEquals(Arrays.asList("ProviderId", "AssetId"), dist.getFileLookupKeys());
        assertEquals("Region North", dist.getParent().getName());
        assertEquals(1, dist.getMonitoredResources().size());
        assertTrue(dist.getMonitoredResources().get(0).getResourceId() == null);
        assertTrue(dist.getAssociatedResources().isEmpty());
        List<?> children = session.createQuery("SELECT ds.children FROM DistributionSite ds WHERE ds.id = :id")
                .setParameter("id", dist.getId()).list();
        assertEquals("North STB", ((TrackingSite) children.get(0)).getName());
        // This counts every active distribution site in the schema, so the headend must be the
        // only one there.
        assertEquals(1, session.createQuery("FROM DistributionSite WHERE active = true").list().size());
        commit(session);
    }

    @Test
    public void dependencyIsStoredAndReadBackAsGraph() throws Exception {
        Session session = begin();
        SitesGraphResult stored = SitesDependencyDao.get();
        // Starts from the stored graph row and its version, whatever earlier runs left in it.
        DependencyGraph graph = new DependencyGraph(new JSONArray(stored.getSitesGraph()), stored.getVersion());
        // site 2 depends on site 1, site 3 on site 2
        String json = graph.getJSON(2, Arrays.asList(1), false);
        // The first getJSON result is discarded. update puts the 2 to 1 edge into the graph, so
        // the text made next for 3 to 2 holds both edges.
        graph.update(2, Arrays.asList(1));
        json = graph.getJSON(3, Arrays.asList(2), false);
        // The write is made against the version read at the start of this transaction.
        SitesDependencyDao.update(json, stored.getVersion());
        commit(session);

        session = begin();
        stored = SitesDependencyDao.get();
        commit(session);
        DependencyGraph reloaded = new DependencyGraph(new JSONArray(stored.getSitesGraph()), stored.getVersion());
        // getChildren gives the sites a site depends on, and getParents gives the sites that
        // depend on it, as the single 2 to 1 edge shows.
        assertEquals(Arrays.asList(1), reloaded.getChildren(2));
        assertEquals(Arrays.asList(2), reloaded.getParents(1));
        // site 1 cannot depend on 2 or 3: they already depend on it
        assertTrue(reloaded.getSiteAncestors(1).containsAll(Arrays.asList(2, 3)));
    }

    @Test
    public void aRefreshedGraphOrdersOnlyTheSitesItHolds() throws Exception {
        // site 3 depends on 2, 2 on 1; the refreshed graph has dropped site 3
        DependencyGraph graph = new DependencyGraph(
                new JSONArray("[{\"id\":3,\"dependson\":[{\"id\":2}]},{\"id\":2,\"dependson\":[{\"id\":1}]}]"), 1L);
        // The order starts at 3, which nothing depends on, and follows the dependson edges: 3,
        // then 2, then 1.
        assertEquals(Arrays.asList(3, 2, 1), graph.getAllSitesInBfsOrder());
        // Refresh swaps in the new array and version. Site 3 is absent from the new array, so the
        // order no longer lists it.
        graph.Refresh(new JSONArray("[{\"id\":2,\"dependson\":[{\"id\":1}]}]"), 2L);
        assertEquals(Arrays.asList(2, 1), graph.getAllSitesInBfsOrder());
        // site 2 no longer depends on anything
        graph.Refresh(new JSONArray("[{\"id\":2,\"dependson\":[]}]"), 3L);
        // With no edges left, site 2 is not listed either: the order holds only sites that are on
        // some edge.
        assertTrue(graph.getAllSitesInBfsOrder().isEmpty());
    }

    @Test
    public void deletingAMiddleSiteKeepsTheSitesBelowItInOrder() throws Exception {
        // site 3 depends on 2, 2 on 1, 1 on 0; deleting 2 leaves 1 -> 0 and drops 3
        DependencyGraph graph = new DependencyGraph(new JSONArray("[{\"id\":3,\"dependson\":[{\"id\":2}]},"
                + "{\"id\":2,\"dependson\":[{\"id\":1}]},{\"id\":1,\"dependson\":[{\"id\":0}]}]"), 1L);
        // Deleting 2 removes its edges in both directions. Site 3 loses its only dependency and
        // drops out, while 1 to 0 stays, giving the order 1, 0.
        graph.delete(2);
        assertEquals(Arrays.asList(1, 0), graph.getAllSitesInBfsOrder());
    }
}
