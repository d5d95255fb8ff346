/*
 * Exercises CISPersistenceManager on the sites_test database that SitesTestDatabase.init prepares
 * once per run. Each phase runs between SitesTestDatabase.begin and commit. The test saves twice
 * under one identity and message id. In a second transaction it checks that the site holds one
 * setting with the later values, that reusing the pair for another site throws
 * CISPersistenceException, and that delete reports one row.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;

import java.util.Arrays;

import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CIS notification settings per site, through CISPersistenceManager on the title database.
 */
public class CISPersistenceJobTest {

    private final CISPersistenceManager manager = new CISPersistenceManager();

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        // Rolls back a transaction left open by a failed assertion, so the next test can begin its
        // own.
        SitesTestDatabase.rollbackIfOpen();
    }

    /**
     * Identity partner-7 and message id msg-1 are fixed, so every record built here addresses the
     * same setting; only the site, query and single call-out URL differ.
     */
    private static CISNotificationData data(int siteId, String query, String url) throws Exception {
        CISNotificationData d = new CISNotificationData();
        d.setSiteId(siteId);
        d.setIdentity("partner-7");
        d.setMessageId("msg-1");
        d.setCmsSystemId("cms");
        d.setCmsIdentity("cms-1");
        d.setNotificationType(CISNotificationType.CIS_NOTIFICATION);
        d.setQuery(query);
        d.setCallOutURLs(Arrays.asList(url));
        return d;
    }

    @Test
    public void settingIsStoredUpdatedKeptToItsSiteAndDeleted() throws Exception {
        Session session = SitesTestDatabase.begin();
        manager.save(data(41, "<q>genre=drama</q>", "http://localhost:9/notify?a=1,2"));
        // the same identity and message id again: the stored setting is updated
        manager.save(data(41, "<q>genre=comedy</q>", "http://localhost:9/other"));
        // Committed before the reads, so they run in a new transaction rather than the one that
        // saved.
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        CISNotificationData stored = manager.get(41, "partner-7").get(0);
        // get(41) counts all settings of site 41, so a count of 1 shows the second save updated
        // the row instead of adding one.
        assertEquals(1, manager.get(41).size());
        assertEquals("<q>genre=comedy</q>", stored.getQuery());
        assertEquals(Arrays.asList("http://localhost:9/other"), stored.getCallOutURLs());
        try {
            manager.save(data(42, "<q/>", "http://localhost:9/x"));
            fail("the identity and message id belong to site 41");
        } catch (CISPersistenceException expected) {
        }
        // delete answers the number of settings removed.
        assertEquals(1, manager.delete(41, "partner-7", "msg-1"));
        assertEquals(0, manager.get(41).size());
        SitesTestDatabase.commit(session);
    }
}
