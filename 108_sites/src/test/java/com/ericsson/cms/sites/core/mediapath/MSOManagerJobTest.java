/*
 * Runs MSOManager against the shared test database across three transactions. The first saves a
 * media path site and an MSO linked to it by the site's id. The second reads the MSO back, checks
 * that a taken name is refused both on create and on rename, and deletes the MSO. The third
 * confirms the MSO is gone. After each test any transaction still open is rolled back, so a failed
 * assertion leaves nothing open for the next test.
 */
package com.ericsson.cms.sites.core.mediapath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;

import java.util.Arrays;

import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MSO administration, through MSOManager on the title database: an MSO is assigned to a
 * media path site, and a second MSO of the same name, or a rename to it, is refused.
 */
public class MSOManagerJobTest {

    /**
     * JUnit 4 builds a new test object for each test method, so no manager state carries from one
     * test to the next.
     */
    private final MSOManager manager = new MSOManager();

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        // Only a test that failed before its commit leaves a transaction to roll back here.
        SitesTestDatabase.rollbackIfOpen();
    }

    @Test
    public void msoIsSavedWithItsSitesAndANameIsUsedOnce() throws Exception {
        Session session = SitesTestDatabase.begin();
        MediapathDistributionSite site = new MediapathDistributionSite();
        site.setName("MediaPath East");
        site.setDistributionOption(DistributionOption.MANUAL);
        session.save(site);
        MSO mso = new MSO();
        mso.setMsoName("Cable East");
        mso.setMsoDescription("eastern cable operator");
        // The site is saved first in the same session so that it has an id to pass as the single
        // entry of the site id list.
        manager.saveMSO(mso, Arrays.asList(site.getId()));
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        MSO stored = manager.getMSOById(mso.getId());
        assertEquals("eastern cable operator", stored.getMsoDescription());
        // Only the first element of the set is checked, because the MSO was given exactly one
        // site.
        assertEquals("MediaPath East", stored.getMediaPathSiteSet().iterator().next().getName());
        boolean listed = false;
        for (MSO each : manager.getAllMSOs()) {
            // The flag is ORed across all MSOs, so one matching name is enough whatever other rows
            // the table holds.
            listed |= "Cable East".equals(each.getMsoName());
        }
        assertTrue(listed);
        MSO same = new MSO();
        same.setMsoName("Cable East");
        try {
            // Any exception counts as the refusal, so the test does not pin down which exception
            // type saveMSO throws for a taken name.
            manager.saveMSO(same, null);
            fail("an MSO of that name exists");
        } catch (Exception expected) {
        }
        MSO west = new MSO();
        west.setMsoName("Cable West");
        manager.saveMSO(west);
        MSO renamed = new MSO();
        // The new object carries west's id, so this save renames Cable West to the taken name
        // instead of adding a row.
        renamed.setId(west.getId());
        renamed.setMsoName("Cable East");
        try {
            manager.saveMSO(renamed);
            fail("an MSO was renamed to a name in use");
        } catch (Exception expected) {
        }
        manager.deleteMSO(stored);
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        // Drops any object still attached to the session, so the lookup below cannot be answered
        // from it.
        session.clear();
        // A deleted MSO is expected to come back as null, not as an exception.
        assertEquals(null, manager.getMSOById(mso.getId()));
        SitesTestDatabase.commit(session);
    }
}
