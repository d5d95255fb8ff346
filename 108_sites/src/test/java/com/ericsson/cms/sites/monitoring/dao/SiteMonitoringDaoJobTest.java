/*
 * Runs the DAO against the shared test database in three separate transactions: write, then read
 * and dissociate, then read again. Each commit comes before the next begin, so every step sees
 * only the committed result of the step before it.
 */
package com.ericsson.cms.sites.monitoring.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.monitoring.SiteMonitoring;
import com.ericsson.cms.sites.monitoring.SiteMonitoringAction;

import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The status plug-in associations the status plug-in manager keeps: associating a plug-in
 * with a site and starting its monitoring updates one record, which the manager's start finds
 * among the monitorable ones; dissociating takes it off the site.
 */
public class SiteMonitoringDaoJobTest {

    @BeforeClass
    public static void setUp() throws Exception {
        // The database is set up once for the whole class.
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        // Rolling back after each test means a failed assertion never leaves a transaction open
        // for the next test.
        SitesTestDatabase.rollbackIfOpen();
    }

    @Test
    public void associationAndMonitoringOfAPluginAreKeptPerSite() throws Exception {
        Session session = SitesTestDatabase.begin();
        SiteMonitoringDao dao = new SiteMonitoringDao();
        // ASSOCIATE and START_MONITORING act on the same site, plug-in and type, and the test
        // expects them to land in a single record.
        dao.saveSiteMonitoringAction(77, "com.example.testplugin", SiteMonitoringAction.ASSOCIATE, "DISTRIBUTION_STATUS");
        dao.saveSiteMonitoringAction(77, "com.example.testplugin", SiteMonitoringAction.START_MONITORING, "DISTRIBUTION_STATUS");
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        SiteMonitoring association = dao.findBySiteIdAndMonitoringType(77, "DISTRIBUTION_STATUS");
        assertEquals("com.example.testplugin", association.getPluginId());
        assertTrue(association.isMonitoringEnabled());
        assertEquals(1, dao.findBySiteId(77).size());
        boolean monitorable = false;
        // The monitorable list may include other sites, so the loop only asks whether any record
        // belongs to site 77.
        for (SiteMonitoring each : dao.findAllMonitorable(true, true)) {
            monitorable |= each.getSiteId() == 77;
        }
        assertTrue(monitorable);
        dao.saveSiteMonitoringAction(77, "com.example.testplugin", SiteMonitoringAction.DISSOCIATE, "DISTRIBUTION_STATUS");
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        assertTrue(dao.findBySiteId(77).isEmpty());
        // findLatest still returns a record after dissociation, with its association flag false.
        assertFalse(dao.findLatest(77, "com.example.testplugin", "DISTRIBUTION_STATUS").isAssociated());
        SitesTestDatabase.commit(session);
    }
}
