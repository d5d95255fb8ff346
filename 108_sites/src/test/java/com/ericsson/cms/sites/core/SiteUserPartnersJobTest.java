package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.partner.PartnerUserManager;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The partners by which the Sites screens, the aggregated view and the distribution portlet (jobs 1, 18) narrow a
 * user's sites: PartnerUserManager.getPartnersByUserName, called with the signed-in user's name, answers the partners
 * the user is given to, directly or inherited (named query PartnerUser.GetPartnersByUserName, PMM session factory).
 */
public class SiteUserPartnersJobTest {

    private static TransactionManager tm;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        tm = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
    }

    @AfterClass
    public static void tearDown() {
        PmmTestDb.stop();
    }

    @Test
    public void aUserSeesThePartnersGivenToTheUser() throws Exception {
        String user = "alice" + System.nanoTime();
        tm.begin();
        Session session = HibernateContext.getContext().getCurrentSession();
        Partner site = partner(session, "SITE_" + user);
        Partner inherited = partner(session, "SITE_child_" + user);
        partner(session, "SITE_other_" + user);
        user(session, site, user, false);
        user(session, inherited, user, true);
        tm.commit();

        Set<Long> ids = new HashSet<Long>();
        for (Partner p : new PartnerUserManager().getPartnersByUserName(user)) {
            ids.add(p.getId());
        }
        assertEquals(new HashSet<Long>(Arrays.asList(site.getId(), inherited.getId())), ids);
        assertEquals(0, new PartnerUserManager().getPartnersByUserName("nobody" + user).size());
    }

    private static Partner partner(Session session, String name) {
        Partner p = new Partner();
        p.setName(name);
        p.setType(PartnerType.DISTRIBUTION);
        p.setIsActive(true);
        session.save(p);
        return p;
    }

    private static void user(Session session, Partner partner, String name, boolean inherited) {
        PartnerUser u = new PartnerUser();
        u.setPartnerId(partner.getId());
        u.setUserName(name);
        u.setInheritedFlag(inherited);
        session.save(u);
    }
}
