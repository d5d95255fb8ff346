/*
 * Builds a site, an MSO linked to it and one override of that MSO directly through the Hibernate
 * session, then commits. A second transaction reads them back through MSOOverridesManager in three
 * ways: by site id, by site id plus MSO name, and by MSO id. The name check and the deletion also
 * run in that second transaction, which commits at the end.
 */
package com.ericsson.cms.sites.core.mediapath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.sites.SitesTestDatabase;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverride;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MSO overrides of a media path site, through MSOOverridesManager on the title database:
 * the site's MSOs and an MSO's overrides are read back, an MSO name is used once per site, and
 * overrides are deleted.
 */
public class MSOOverridesManagerJobTest {

    private final MSOOverridesManager manager = new MSOOverridesManager();

    @BeforeClass
    public static void setUp() throws Exception {
        SitesTestDatabase.init();
    }

    @After
    public void end() {
        SitesTestDatabase.rollbackIfOpen();
    }

    @Test
    public void overridesOfAnMsoAreReadAndDeleted() throws Exception {
        Session session = SitesTestDatabase.begin();
        MediapathDistributionSite site = new MediapathDistributionSite();
        site.setName("MediaPath West");
        site.setDistributionOption(DistributionOption.MANUAL);
        session.save(site);
        MSO mso = new MSO();
        mso.setMsoName("Cable West");
        // The MSO is linked to the site directly rather than through a manager, so the lookups by
        // site id below must find it through this link.
        mso.setMediaPathSite(site);
        session.save(mso);
        MSOOverride override = new MSOOverride();
        override.setMso(mso);
        override.setFieldXPath("/Fields/Title/Rating");
        override.setSearchValue("PG");
        override.setReplacementValue("TV-PG");
        // The override replaces PG with TV-PG at the given field path. Only its replacement value
        // is asserted later.
        session.save(override);
        SitesTestDatabase.commit(session);

        session = SitesTestDatabase.begin();
        assertEquals("Cable West", manager.getMSOs(site.getId()).get(0).getMsoName());
        List<MSOOverride> overrides = manager.getMSOOverrides(site.getId(), "Cable West");
        assertEquals("TV-PG", overrides.get(0).getReplacementValue());
        // One name in use and one not, both on the same site, so the check is tested in both
        // directions.
        assertTrue(manager.isMSONameAlreadyUsed(site.getId(), "Cable West"));
        assertFalse(manager.isMSONameAlreadyUsed(site.getId(), "Cable East"));
        // Deletion takes a collection of override ids. The singleton removes just the override
        // read back above.
        manager.deleteMSOOverrides(Collections.singleton(overrides.get(0).getId()));
        // The lookup is by MSO id rather than by site and name, so the empty result covers every
        // override of the MSO, which had only this one.
        assertTrue(manager.getMSOOverrides(mso.getId()).isEmpty());
        SitesTestDatabase.commit(session);
    }
}
