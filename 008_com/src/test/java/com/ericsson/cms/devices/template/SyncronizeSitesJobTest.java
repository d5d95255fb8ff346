/*
 * Starts the test database and creates the site title tables. Registers one SiteManager, with
 * mocked collaborators, in the test naming bindings. Runs the process definition once, then reads
 * the created sites back through the same manager inside a user transaction.
 */
package com.ericsson.cms.devices.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.transaction.UserTransaction;

import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An NGMP catcher group synchronised to a mediapath distribution site with a tracking
 * site per catcher, by the jBPM action SyncronizeSites in an instance of its process definition
 * (sync-sites-actions/processdefinition.xml), through the site
 * manager (cms/SiteManager/local; its partner, dependency-graph and cache beans are left out:
 * mocks). Title database on PostgreSQL, schema pmm_test.
 */
public class SyncronizeSitesJobTest {

    /**
     * Shared by setup and test: the instance bound for the action is the one the assertions query,
     * so what the action creates is visible to the test.
     */
    private static SiteManager siteManager;

    @BeforeClass
    public static void setUp() throws Exception {
        // The database is started before the tables are created; tearDown stops it.
        PmmTestDb.start();
        // the site title tables, which no mapping makes (install data, as in the site manager's test)
        PmmTestDb.sql("create table if not exists sites_distsitetitle(siteid int, titleid bigint, status int, status_updated_time timestamp)");
        // if not exists keeps setup from failing when an earlier run has already left the tables
        // in the schema.
        PmmTestDb.sql("create table if not exists sites_tracksitetitle(siteid int, titleid bigint, status int, status_updated_time timestamp)");
        siteManager = new SiteManager();
        // The fields are set reflectively by name; siteManager has to be assigned first, because
        // Field.set on a null target throws for an instance field.
        inject("sitePartnerManager", mock(ISitePartnerManager.class));
        inject("sitesDepSvc", mock(ISitesDepCacheService.class));
        inject("cacheService", mock(ISitesCacheService.class));
        // Binding under this name is how the action reaches this instance through the test naming
        // context.
        PmmTestNaming.BINDINGS.put("cms/SiteManager/local", siteManager);
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    private static void inject(String name, Object value) throws Exception {
        Field field = SiteManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(siteManager, value);
    }

    @Test
    public void catcherGroupBecomesADistributionSiteWithItsCatchers() throws Exception {
        // A nanoTime suffix makes the group id unique per run, so rows left by earlier runs cannot
        // match getSitesByExternalId.
        String group = "CG-" + System.nanoTime();
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlResource("sync-sites-actions/processdefinition.xml"));
        process.getContextInstance().setVariable(SyncronizeSites.CATCHER_GROUP_ID, group);
        process.getContextInstance().setVariable(SyncronizeSites.CATCHER_GROUP_NAME, "Group " + group);
        // Catcher ids and names are parallel lists: the first id goes with the first name, as the
        // North assertion below checks.
        process.getContextInstance().setVariable(SyncronizeSites.CATCHER_IDS, Arrays.asList(group + "-1", group + "-2"));
        process.getContextInstance().setVariable(SyncronizeSites.CATCHER_NAMES, Arrays.asList("North " + group, "South " + group));
        // Checking hasEnded right after signal shows that the whole process ran within this one
        // call.
        process.signal();
        assertTrue(process.hasEnded());

        // The reads run inside the user transaction from the test bindings, which is committed in
        // finally even when an assertion fails.
        UserTransaction tx = (UserTransaction) PmmTestNaming.BINDINGS.get("UserTransaction");
        tx.begin();
        try {
            List<Site> found = siteManager.getSitesByExternalId(group);
            // Exactly one site carries the group id, the distribution site, and its two children
            // are the tracking sites created for the catchers.
            assertEquals(1, found.size());
            MediapathDistributionSite mds = (MediapathDistributionSite) found.get(0);
            assertEquals("Group " + group, mds.getName());
            assertEquals(2, mds.getChildren().size());
            TrackingSite north = (TrackingSite) siteManager.getSitesByExternalId(group + "-1").get(0);
            assertEquals("North " + group, north.getName());
        } finally {
            tx.commit();
        }
    }
}
